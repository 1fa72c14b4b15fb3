package io.dcloud.feature.ad.csj;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A main-looper Handler that hands its messages to an IHandler. It keeps the IHandler itself:
 * callers pass an anonymous one that nothing else holds.
 */
public class WeakHandler extends Handler {
	private final IHandler mHandler;

	public WeakHandler(IHandler handler) {
		// Bound to the main looper, so handleMsg runs on the UI thread whichever thread posts.
		super(Looper.getMainLooper());
		mHandler = handler;
	}

	@Override
	public void handleMessage(Message msg) {
		mHandler.handleMsg(msg);
	}

	public interface IHandler {
		void handleMsg(Message msg);
	}
}
