package io.dcloud.appstream;

import android.app.Activity;
import android.content.Intent;

/**
 * Base of the runtime's activities: new intents reach onNewIntentImpl.
 */
public class BaseSysEventDispatchActivity extends Activity {
	/** This activity, for code that runs before onCreate and for helpers. */
	protected Activity that = this;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Subclasses override onNewIntentImpl instead of onNewIntent. The base version does
		// nothing.
		onNewIntentImpl(intent);
	}

	public void onNewIntentImpl(Intent intent) {
	}

	/** Called for an app that is not a stream app; nothing to do here. */
	public void handleNonStreamApp(Activity activity, String appid) {
	}
}
