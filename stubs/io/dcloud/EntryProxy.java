/*
 * Keeps one activity per appid, put by WebAppActivity on create and removed on destroy; only a
 * WindowMgr event 20 whose args give that appid finishes it, and dispatchEvent always returns
 * null.
 */
package io.dcloud;

import android.app.Activity;

import io.dcloud.common.DHInterface.IMgr;

import java.util.HashMap;

/**
 * Stand-in for the web runtime engine's entry: its window manager's back event (20) finishes the app's activity.
 */
public class EntryProxy {
	private static final EntryProxy sInstance = new EntryProxy();
	private final HashMap<String, Activity> activities = new HashMap<String, Activity>();
	private final CoreHandler coreHandler = new CoreHandler();

	public static EntryProxy getInstnace() {
		return sInstance;
	}

	public CoreHandler getCoreHandler() {
		return coreHandler;
	}

	synchronized void putAppActivity(String appid, Activity activity) {
		activities.put(appid, activity);
	}

	synchronized void removeAppActivity(String appid, Activity activity) {
		activities.remove(appid, activity);
	}

	public class CoreHandler {
		public Object dispatchEvent(IMgr.MgrType type, int event, Object args) {
			if (type == IMgr.MgrType.WindowMgr && event == 20) {
				Activity activity;
				synchronized (EntryProxy.this) {
					activity = activities.get(String.valueOf(args));
				}
				if (activity != null) {
					activity.finish();
				}
			}
			return null;
		}
	}
}
