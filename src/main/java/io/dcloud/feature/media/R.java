package io.dcloud.feature.media;

/**
 * 资源ID
 *
 */
public final class R {

    private R() {
    }

    public static final class id {
        public static final int video_view = 0x7f0701f5;
        public static final int pb_loading = 0x7f070110;
        public static final int iv_thumb = 0x7f0700ef;
        public static final int iv_play_circle = 0x7f0700ee;
        public static final int sv_danmaku = 0x7f070152;
        public static final int tv_reload = 0x7f0701ee;
        public static final int fl_reload_layout = 0x7f07008e;
        public static final int tv_recover_screen = 0x7f0701ed;
        public static final int tv_cur_time = 0x7f0701e6;
        public static final int tv_fast_forward = 0x7f0701e8;
        public static final int tv_fast_rewind = 0x7f0701e9;
        public static final int tv_volume = 0x7f0701f0;
        public static final int tv_brightness = 0x7f0701e5;
        public static final int iv_play = 0x7f0700ec;
        public static final int tv_end_time = 0x7f0701e7;
        public static final int player_seek = 0x7f070114;
        public static final int iv_fullscreen = 0x7f0700e3;
        public static final int iv_danmaku_control = 0x7f0700e2;
        public static final int ll_bottom_bar = 0x7f0700f7;
        public static final int fl_video_box = 0x7f070090;
        public static final int fl_touch_layout = 0x7f07008f;

        private id() {
        }
    }

    public static final class dimen {
        public static final int video_aspect_btn_height = 0x7f05007f;
        public static final int video_aspect_btn_size = 0x7f050080;
        public static final int video_control_bar_height = 0x7f050081;
        public static final int video_danmaku_input_options_height = 0x7f050086;
        public static final int video_danmaku_input_options_color_radio_btn_width = 0x7f050085;
        public static final int video_danmaku_input_options_color_radio_btn_height = 0x7f050082;
        public static final int video_danmaku_input_options_color_radio_btn_size = 0x7f050084;
        public static final int video_danmaku_input_options_color_radio_btn_margin = 0x7f050083;

        private dimen() {
        }
    }

    public static final class layout {
        public static final int video_layout_player_view = 0x7f090084;
        public static final int video_layout_bottom_bar = 0x7f090083;
        public static final int video_layout_touch_gestures = 0x7f090085;

        private layout() {
        }
    }

    public static final class drawable {
        public static final int video_ic_play_circle = 0x7f060153;
        public static final int video_ic_brightness = 0x7f06014c;
        public static final int video_ic_volume_off = 0x7f060157;
        public static final int video_ic_volume_on = 0x7f060158;
        public static final int video_ic_fast_forward = 0x7f06014f;
        public static final int video_ic_fast_rewind = 0x7f060150;
        public static final int video_shape_video_bg = 0x7f060161;
        public static final int video_ic_battery = 0x7f060149;
        public static final int video_ic_battery_charging = 0x7f06014a;
        public static final int video_ic_battery_red = 0x7f06014b;
        public static final int video_ic_reload = 0x7f060154;
        public static final int video_shape_player_lock_bg = 0x7f06015f;
        public static final int video_ic_video_pause = 0x7f060155;
        public static final int video_ic_video_play = 0x7f060156;
        public static final int video_shape_seek_ball = 0x7f060160;
        public static final int video_ic_fullscreen_exit = 0x7f060152;
        public static final int video_ic_fullscreen = 0x7f060151;
        public static final int video_layer_battery_progress = 0x7f060159;
        public static final int video_layer_seek_progress = 0x7f06015a;
        public static final int video_sel_btn_danmaku_control = 0x7f06015b;
        public static final int video_sel_btn_play = 0x7f06015d;
        public static final int video_sel_btn_fullscreen = 0x7f06015c;
        public static final int video_transition_item_background = 0x7f060162;
        public static final int video_sel_item_background = 0x7f06015e;

        private drawable() {
        }
    }


    public static final class color {
        public static final int video_bg_video_view = 0x7f0400a1;
        public static final int video_seek_progress = 0x7f0400a6;
        public static final int video_seek_ball = 0x7f0400a5;
        public static final int video_btn_danmaku_control_color = 0x7f0400a2;
        public static final int video_background_gray_light = 0x7f0400a0;
        public static final int video_recover_screen_text = 0x7f0400a3;
        public static final int video_seek_secondary_progress = 0x7f0400a7;
        public static final int video_seek_background = 0x7f0400a4;
        public static final int video_background_gray = 0x7f04009f;

        private color() {
        }
    }

    public static final class style {
        public static final int Video_AspectRatioButton = 0x7f0c0130;
        public static final int Video_DanmakuInputOptionRadioButton = 0x7f0c0131;
        public static final int Video_ProgressBarBattery = 0x7f0c0132;

        private style() {
        }
    }
}
