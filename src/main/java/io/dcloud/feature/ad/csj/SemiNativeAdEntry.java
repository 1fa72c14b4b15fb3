/*
 * Holds the fields of one native ad and turns them into a JSONObject whose keys and string codes a
 * consumer can read. An entry is made only through the nested Builder: each setter fills a builder
 * field, build() copies every builder field into a new entry once, and getJSONObject() then turns
 * the entry's fields into JSON. Only __id, adpid and dcloudAdpid have getters; the other fields
 * are reachable only through the JSON.
 */
package io.dcloud.feature.ad.csj;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SemiNativeAdEntry {

    // 图片的列表
    private final List<String> imgs;

    // 图片的地址
    private final String img;

    // 按钮的文字
    private final String buttonText;

    // 图片宽度
    private final float imgWidth;

    // 图片高度
    private final float imgHeight;

    // 广告来源的id
    private int sourceId;

    // 广告的提供方
    private final String provider;

    // 广告来源的图标地址
    private String sourceIcon;

    // 广告的标题
    private String title;

    // 对广告的描述
    private String description;

    // Logo地址
    private String logo;

    // 点击后的行为类型: 2表示在外部打开一个网页, 3表示进入内部的应用的一个界面, 4代表点击后下载对应的资源, 5代表拨号, 其他情况为 other
    private int actionType;

    // 广告样式的类型: 2:小图, 3:横幅, 4:多图模式, 5:视频, 其他情况为 other
    private int showMode;

    /**
     * Written to the JSON under the "__id" key as a number; adpid and dcloudAdpid are exposed only
     * through their getters and never appear in the JSON.
     */
    private int __id;
    private String dcloudAdpid;
    private String adpid;
    public int get__id() {
        return __id;
    }

    public String getAdpid() {
        return adpid;
    }

    public String getDcloudAdpid() {
        return dcloudAdpid;
    }

    /**
     * Every setter returns the same builder so calls can be chained; a field never set keeps its
     * Java default (null, 0 or 0f), so an unset actionType or showMode later serializes as
     * "other".
     */
    public static class Builder {
        private List<String> imgs;
        private String img;
        private String buttonText;
        private float imgWidth;
        private float imgHeight;
        private int sourceId;
        private String provider;
        private String sourceIcon;
        private String title;
        private String description;
        private String logo;
        private int actionType;
        private int showMode;
        private int __id;
        private String dcloudAdpid;
        private String adpid;
        public Builder showMode(int showMode){
            this.showMode = showMode;
            return this;
        }
        /**
         * Keeps the list reference as given, so later changes to that list are seen by entries
         * built from this builder.
         */
        public Builder imgs(List<String> imgs){
            this.imgs = imgs;
            return this;
        }
        public Builder img(String img){
            this.img = img;
            return this;
        }
        public Builder buttonText(String buttonText){
            this.buttonText = buttonText;
            return this;
        }
        public Builder imgWidth(float imgWidth){
            this.imgWidth = imgWidth;
            return this;
        }
        public Builder imgHeight(float imgHeight){
            this.imgHeight = imgHeight;
            return this;
        }
        public Builder provider(String provider){
            this.provider = provider;
            return this;
        }
        public Builder sourceIcon(String sourceIcon){
            this.sourceIcon = sourceIcon;
            return this;
        }
        public Builder sourceId(int sourceId){
            this.sourceId = sourceId;
            return this;
        }
        public Builder title(String title){
            this.title = title;
            return this;
        }
        public Builder description(String description){
            this.description = description;
            return this;
        }
        public Builder logo(String logo){
            this.logo = logo;
            return this;
        }
        public Builder actionType(int actionType){
            this.actionType = actionType;
            return this;
        }
        public Builder __id(int __id){
            this.__id = __id;
            return this;
        }
        public Builder dcloudAdpid(String dcloudAdpid){
            this.dcloudAdpid = dcloudAdpid;
            return this;
        }
        public Builder adpid(String adpid){
            this.adpid = adpid;
            return this;
        }
        /**
         * Copies the builder's current values, so the same builder can be changed and built again
         * without affecting entries already built.
         */
        public SemiNativeAdEntry build() {
            return new SemiNativeAdEntry(this);
        }
    }

    private SemiNativeAdEntry(Builder builder) {
        imgs = builder.imgs;
        img = builder.img;
        buttonText = builder.buttonText;
        imgWidth = builder.imgWidth;
        imgHeight = builder.imgHeight;
        provider = builder.provider;
        sourceIcon = builder.sourceIcon;
        sourceId = builder.sourceId;
        title = builder.title;
        description = builder.description;
        logo = builder.logo;
        actionType = builder.actionType;
        __id=builder.__id;
        showMode = builder.showMode;
        adpid = builder.adpid;
        dcloudAdpid=builder.dcloudAdpid;
    }

    /**
     * Builds a new object on each call, so changing the returned JSON does not affect this entry.
     */
    public JSONObject getJSONObject(){
        JSONObject jsonObject = new JSONObject();
        try {
            // The list is wrapped as a JSON array; a null list or null string is passed as a null
            // value, which org.json treats as removing the key, so such fields are absent from the
            // output rather than present as JSON null.
            jsonObject.put("imgs",imgs == null ? null : new org.json.JSONArray(imgs));
            jsonObject.put("img",img);
            jsonObject.put("buttonText",buttonText);
            // The float is widened to double; org.json rejects NaN or infinite doubles with a
            // JSONException, which the catch at the end absorbs, leaving every key after this one
            // missing from the result.
            jsonObject.put("imgWidth",imgWidth);
            jsonObject.put("imgHeight",imgHeight);
            jsonObject.put("provider",provider);
            jsonObject.put("sourceIcon",sourceIcon);
            jsonObject.put("sourceId",sourceId);
            jsonObject.put("title",title);
            jsonObject.put("description",description);
            jsonObject.put("logo",logo);
            // Maps the numeric click-action code to a string, for example 4 becomes "download" and
            // an unset 0 falls to the default "other".
            switch (actionType){
                case 5:
                    jsonObject.put("actionType","dial");
                    break;
                case 4:
                    jsonObject.put("actionType","download");
                    break;
                case 3:
                    jsonObject.put("actionType","inner");
                    break;
                case 2:
                    jsonObject.put("actionType","outer");
                    break;
                default:
                    jsonObject.put("actionType","other");
                    break;
            }
            jsonObject.put("__id",__id);
            // 用于区分广告使用的样式
            switch (showMode){
                // The cases are not in numeric order, but each code maps to a single label: 2
                // small, 3 large, 4 multiple, 5 video.
                case 4:
                    jsonObject.put("showMode","multiple");
                    break;
                case 3:
                    jsonObject.put("showMode","large");
                    break;
                case 2:
                    jsonObject.put("showMode","small");
                    break;
                case 5:
                    jsonObject.put("showMode","video");
                    break;
                default:
                    jsonObject.put("showMode","other");
                    break;
            }
        } catch (JSONException e) {
            // The error is only printed; the caller still gets the partly filled object with no
            // sign that keys were skipped.
            e.printStackTrace();
        }
        return jsonObject;
    }
}
