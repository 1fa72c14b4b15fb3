package io.dcloud.feature.internal.splash;

import android.graphics.Bitmap;

/**
 * A splash view the engine shows at app start.
 */
public interface ISplash {
	/**
	 * The image shown over the splash.
	 */
	void setImageBitmap(Bitmap bitmap);

	void setNameText(String text);

	/** App start-up is done: the splash closes now or when its ad ends. */
	void onWillCloseSplash();
}
