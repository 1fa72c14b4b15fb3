package io.dcloud.feature;

public final class R {

	private R() {
	}

	// 图片
	public static final class drawable {
		public final static int voice_dialog_voice_icon = 0x7f060163;
		public final static int browser_voice_dialog_content_bg = 0x7f06005e;
		public final static int default_ptr_rotate = 0x7f0600b6;
		public final static int weibosdk_empty_failed = 0x7f060178;
		public final static int weibosdk_common_shadow_top = 0x7f060177;
		public final static int retry_btn_selector = 0x7f0600dd;
		public final static int retry_btn_press = 0x7f0600dc;
		public final static int retry_btn_default = 0x7f0600db;

		private drawable() {
		}
	}

	// ID
	public static final class id {

		public final static int getui_root_view = 0x7f0700c7;

		public final static int getui_notification_bg = 0x7f0700b2;

		public final static int getui_notification_download_info_L = 0x7f0700b7;

		public final static int getui_big_notification_icon2 = 0x7f0700a0;

		public final static int getui_notification_download_content = 0x7f0700b5;

		public final static int getui_big_bigtext_defaultView = 0x7f070096;

		public final static int getui_notification_download_progressbar = 0x7f0700b9;

		public final static int getui_headsup_banner = 0x7f0700a6;

		public final static int getui_notification_download_L = 0x7f0700b4;

		public final static int getui_big_notification_date = 0x7f07009e;

		public final static int getui_big_bigview_defaultView = 0x7f070097;

		public final static int getui_big_notification_title = 0x7f0700a1;

		public final static int getui_bigview_expanded = 0x7f0700a5;

		public final static int getui_time_headsup = 0x7f0700c8;

		public final static int getui_notification_L_icon = 0x7f0700ab;

		public final static int getui_notification_L_context = 0x7f0700aa;

		public final static int getui_notification_download_progressBar_L = 0x7f0700b8;

		public final static int getui_bigview_banner = 0x7f0700a4;

		public final static int getui_big_notification_icon = 0x7f07009f;

		public final static int getui_notification_style4 = 0x7f0700c5;

		public final static int getui_notification_L = 0x7f0700a9;

		public final static int getui_icon_headsup = 0x7f0700a7;

		public final static int getui_notification_download_content_L = 0x7f0700b6;

		public final static int getui_big_default_Content = 0x7f070099;

		public final static int getui_notification_download_title_L = 0x7f0700ba;

		public final static int getui_big_notification_content = 0x7f07009d;

		public final static int getui_notification_L_line3 = 0x7f0700ae;

		public final static int getui_big_imageView_headsup2 = 0x7f07009b;

		public final static int getui_notification_style3 = 0x7f0700c3;

		public final static int getui_notification_L_right_icon = 0x7f0700af;

		public final static int getui_notification_title_L = 0x7f0700c6;

		public final static int getui_big_notification = 0x7f07009c;

		public final static int getui_notification_style2 = 0x7f0700c2;

		public final static int getui_big_defaultView = 0x7f070098;

		public final static int getui_notification_L_line2 = 0x7f0700ad;

		public final static int getui_notification_style3_content = 0x7f0700c4;

		public final static int getui_notification_style1_title = 0x7f0700c1;

		public final static int getui_notification_style1_content = 0x7f0700c0;

		public final static int getui_notification_date = 0x7f0700b3;

		public final static int getui_notification_l_layout = 0x7f0700be;

		public final static int getui_big_imageView_headsup = 0x7f07009a;

		public final static int getui_notification_icon = 0x7f0700bc;

		public final static int getui_notification_style1 = 0x7f0700bf;

		public final static int getui_notification_headsup = 0x7f0700bb;

		public final static int getui_notification__style2_title = 0x7f0700b1;

		public final static int getui_notification_L_line1 = 0x7f0700ac;

		public final static int getui_notification_icon2 = 0x7f0700bd;

		public final static int getui_notification_L_time = 0x7f0700b0;

		public final static int getui_big_notification_title_center = 0x7f0700a2;

		public final static int getui_title_headsup = 0x7f0700c9;

		public final static int getui_big_text_headsup = 0x7f0700a3;

		public final static int getui_message_headsup = 0x7f0700a8;

		public final static int voiceDialogContent = 0x7f0701f7;
		public final static int voiceDialogRootView = 0x7f0701f8;
		public final static int voiceDialogTitle = 0x7f0701f9;
		public final static int voiceToTextAnimationIV = 0x7f0701fa;
		public final static int voiceToTextAnimationLayout = 0x7f0701fb;

		private id() {
		}
	}

	// LAYOUT
	public static final class layout {

		public final static int speech_dialog = 0x7f09005e;
		public final static int getui_notification = 0x7f09004a;

		private layout() {
		}
	}

	public final static class raw {
		public final static int keep = 0x7f0a0013;

		private raw() {
		}
	}

}
