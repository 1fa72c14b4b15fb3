/*
 * Holds the fields of one native ad item and turns them into a JSONObject. Instances are made only
 * through Builder, whose build() copies each setter value into the entry; unset numbers stay 0 and
 * unset strings stay null. getJSONObject maps the numeric actionType and showMode codes to fixed
 * strings.
 */
package io.dcloud.feature.ad.gdt;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SemiNativeAdEntry {
	/**
	 * Set only from the Builder; the list reference is stored as given.
	 */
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

	public int get__id() {
		return __id;
	}

	public String getAdpid() {
		return adpid;
	}

	public String getDcloudAdpid() {
		return dcloudAdpid;
	}

	public JSONObject getJSONObject() {
		JSONObject resultObject = new JSONObject();
		try {
			// With Android's org.json, putting null removes the key, so a null list or any null
			// string field is left out of the result rather than written as null.
			resultObject.put("imgs", imgs == null ? null : new org.json.JSONArray(imgs));
			resultObject.put("img", img);
			resultObject.put("buttonText", buttonText);
			// A NaN or infinite float makes put throw JSONException; the catch below then returns
			// the object holding only the fields written before the failure.
			resultObject.put("imgWidth", imgWidth);
			resultObject.put("imgHeight", imgHeight);
			resultObject.put("provider", provider);
			resultObject.put("sourceIcon", sourceIcon);
			resultObject.put("sourceId", sourceId);
			resultObject.put("title", title);
			resultObject.put("description", description);
			resultObject.put("logo", logo);
			// Only code 1 becomes download; 0, the builder default, and every other value become
			// other.
			if (1 != actionType) {
				resultObject.put("actionType", "other");
			} else {
				resultObject.put("actionType", "download");
			}
			resultObject.put("__id", __id);
			// Codes 1 to 4 map to names; 0, the builder default, and any other value fall to
			// other.
			switch (showMode) {
				case 1:
					resultObject.put("showMode", "large");
					break;
				case 2:
					resultObject.put("showMode", "video");
					break;
				case 3:
					resultObject.put("showMode", "multiple");
					break;
				case 4:
					resultObject.put("showMode", "small");
					break;
				default:
					resultObject.put("showMode", "other");
					break;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultObject;
	}

	/**
	 * Each setter returns the builder, so calls chain. build() may be called more than once, and
	 * each call makes a separate entry from the builder's current values.
	 */
	public static class Builder {
		private List<String> imgs;
		private String img;
		private String buttonText;
		private float imgWidth;
		private float imgHeight;
		private String provider;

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


		public Builder showMode(int showMode) {
			this.showMode = showMode;
			return this;
		}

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

		public Builder __id(int __id) {
			this.__id = __id;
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

		public SemiNativeAdEntry build() {
			return new SemiNativeAdEntry(this);
		}


	}

}
