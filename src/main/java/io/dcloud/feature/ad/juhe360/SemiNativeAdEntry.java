/*
 * Holds one semi-native ad's display data and turns it into a JSONObject. Values are set through
 * the chained Builder and copied once by the private constructor. Only the id and the two ad
 * position ids have getters; every other field is read only by getJSONObject. That method maps the
 * numeric actionType and showMode codes to string labels.
 */
package io.dcloud.feature.ad.juhe360;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SemiNativeAdEntry {

    public int get__id() {
        return __id;
    }

    public String getAdpid() {
        return adpid;
    }

    public String getDcloudAdpid() {
        return dcloudAdpid;
    }

    private final List<String> imgs;
    private final String img;
    private final String buttonText;
    private final float imgWidth;
    private final float imgHeight;
    private final String provider;
    private String sourceIcon;
    private int sourceId;
    private String title;
    private String description;
    private String logo;
    private int actionType;
    private int __id;
    private int showMode;
    private String adpid;
    private String dcloudAdpid;

    private SemiNativeAdEntry(Builder builder) {
        // The Builder's list object itself is kept, so later changes to that list show up in this
        // entry's JSON.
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
        __id = builder.__id;
        showMode = builder.showMode;
        adpid = builder.adpid;
        dcloudAdpid = builder.dcloudAdpid;
    }

    public JSONObject getJSONObject() {
        JSONObject json = new JSONObject();
        try {
            // org.json's put with a null value removes the key, so null images or null string
            // fields are left out of the JSON.
            json.put("imgs", imgs == null ? null : new org.json.JSONArray(imgs));
            json.put("img", img);
            json.put("buttonText", buttonText);
            // Float sizes are widened to double; NaN or infinity makes put throw JSONException.
            json.put("imgWidth", imgWidth);
            json.put("imgHeight", imgHeight);
            json.put("provider", provider);
            json.put("sourceIcon", sourceIcon);
            json.put("sourceId", sourceId);
            json.put("title", title);
            json.put("description", description);
            json.put("logo", logo);
            // Codes 1, 4 and 2 map to inner, outer and download; any other code, including the
            // Builder's default 0, becomes "other".
            switch (actionType) {
                case 1:
                    json.put("actionType", "inner");
                    break;
                case 4:
                    json.put("actionType", "outer");
                    break;
                case 2:
                    json.put("actionType", "download");
                    break;
                default:
                    json.put("actionType", "other");
            }
            json.put("__id", __id);
            // Unknown modes, including an unset 0, leave the showMode key absent.
            switch (showMode) {
                case 10:
                    json.put("showMode", "large");
                    break;
                case 11:
                    json.put("showMode", "small");
                    break;
                case 12:
                    json.put("showMode", "multiple");
                    break;
                case 13:
                    json.put("showMode", "video");
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            // On an exception the keys added so far stay, and that partial object is returned.
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Fields not set keep Java defaults: 0 for numbers and null for strings and the list. Each
     * setter returns the same Builder for chaining.
     */
    public static class Builder {
        private List<String> imgs;
        private String img;
        private String buttonText;
        private float imgWidth;//图片宽
        private float imgHeight;//图片的高

        /**
         * 当前广告源头
         */
        private String provider;

        private String sourceIcon;

        public Builder showMode(int showMode) {
            this.showMode = showMode;
            return this;
        }

        private int sourceId;

        private String title;

        public Builder imgs(List<String> imgs) {
            this.imgs = imgs;
            return this;
        }

        public Builder img(String img) {
            this.img = img;
            return this;
        }

        public Builder buttonText(String buttonText) {
            this.buttonText = buttonText;
            return this;
        }

        public Builder imgWidth(float imgWidth) {
            this.imgWidth = imgWidth;
            return this;
        }

        public Builder imgHeight(float imgHeight) {
            this.imgHeight = imgHeight;
            return this;
        }

        public Builder provider(String provider) {
            this.provider = provider;
            return this;
        }

        public Builder sourceIcon(String sourceIcon) {
            this.sourceIcon = sourceIcon;
            return this;
        }

        public Builder sourceId(int sourceId) {
            this.sourceId = sourceId;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder logo(String logo) {
            this.logo = logo;
            return this;
        }

        public Builder actionType(int actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder adpid(String adpid) {
            this.adpid = adpid;
            return this;
        }

        public Builder dcloudAdpid(String dcloudAdpid) {
            this.dcloudAdpid = dcloudAdpid;
            return this;
        }

        /**
         * The value is stored under "__id" in the JSON and returned by get__id.
         */
        public Builder __id(int id) {
            this.__id = id;
            return this;
        }


        private String description;
        private String logo;
        private int actionType;//操作类型: inner, outer, download, other
        private int showMode;//返回广告样式类型

        public SemiNativeAdEntry build() {
            // Each call makes a new entry from the Builder's current values; entries built from
            // one Builder share its image list.
            return new SemiNativeAdEntry(this);
        }

        private int __id;

        private String adpid;
        private String dcloudAdpid;

    }

}
