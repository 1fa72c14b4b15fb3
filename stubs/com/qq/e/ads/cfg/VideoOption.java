package com.qq.e.ads.cfg;

// Stand-in for the GDT SDK's video options; the stand-in plays no video, so they are not kept.
public class VideoOption {

	public static class AutoPlayPolicy {
		public static final int ALWAYS = 1;
		public static final int NEVER = 2;
	}

	public static class Builder {
		public Builder setAutoPlayPolicy(int policy) {
			return this;
		}

		public Builder setAutoPlayMuted(boolean muted) {
			return this;
		}

		public Builder setDetailPageMuted(boolean muted) {
			return this;
		}

		public Builder setNeedCoverImage(boolean need) {
			return this;
		}

		public Builder setNeedProgressBar(boolean need) {
			return this;
		}

		public Builder setEnableDetailPage(boolean enable) {
			return this;
		}

		public Builder setEnableUserControl(boolean enable) {
			return this;
		}

		public VideoOption build() {
			return new VideoOption();
		}
	}
}
