package io.dcloud.multiprocess;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import io.dcloud.common.adapter.util.Logger;
import io.dcloud.common.util.FileUtil;
import io.dcloud.multiprocess.activity.MultiProcessBaseActivity;
import io.dcloud.multiprocess.service.MultiProcessService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

/**
 * Which activity class runs which apps. The pool is the manifest's activities that extend
 * MultiProcessBaseActivity; MultiProcessService records the classes whose sessions run.
 */
public class AppActivityMgr {
	private static AppActivityMgr sInstance;

	private final Context context;
	private final ArrayList<Class> pool = new ArrayList<Class>();
	private final HashMap<String, Class> classByApp = new HashMap<String, Class>();
	private final HashMap<Class, HashSet<String>> appsByClass = new HashMap<Class, HashSet<String>>();
	/** The running classes, the least recently used first. */
	private final LinkedList<Class> usedOrder = new LinkedList<Class>();
	private MultiProcessService service;

	private AppActivityMgr(Context context) {
		this.context = context;
		ActivityInfo[] activities = null;
		try {
			// If the lookup fails, the pool stays empty and getAvailableClass answers null.
			activities = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.e("multi_process", "AppActivityMgr " + e);
		}
		if (activities != null) {
			for (ActivityInfo info : activities) {
				try {
					// An activity class that cannot be loaded is left out of the pool.
					Class cls = Class.forName(info.name);
					if (MultiProcessBaseActivity.class.isAssignableFrom(cls)) {
						pool.add(cls);
					}
				} catch (ClassNotFoundException e) {
					Logger.e("multi_process", "AppActivityMgr " + e);
				}
			}
		}
	}

	/** One per process and application. */
	public static synchronized AppActivityMgr getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		// A different application context gets a new manager, and the old records are dropped.
		if (sInstance == null || sInstance.context != appContext) {
			sInstance = new AppActivityMgr(appContext);
		}
		return sInstance;
	}

	public static Object readData4Disk(Context context, String key) {
		return FileUtil.readData4Disk(context, key);
	}

	public void setMessengerService(MultiProcessService service) {
		this.service = service;
	}

	public synchronized HashSet<String> getRunningAppId() {
		// This is a copy, so the caller may iterate it while the maps change.
		return new HashSet<String>(classByApp.keySet());
	}

	/** Starts the intent's app in the activity class the pool gives it. */
	public void startApp(Activity launcher, Intent intent) {
		setAvailableClass(intent);
		launcher.startActivity(intent);
	}

	public void startAppByMain(Intent intent) {
		setAvailableClass(intent);
		// Starting from the application context needs a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** A class that is taken again keeps the intent, for its next onCreate to apply. */
	private void setAvailableClass(Intent intent) {
		String appid = intent.getStringExtra("appid");
		boolean reused;
		synchronized (this) {
			// This is decided before getAvailableClass, which may evict, and under the lock so
			// both checks see one state. It is true when the app already has its class or the pool
			// is full.
			reused = classByApp.containsKey(appid) || getFreeClass() == null;
		}
		Class cls = getAvailableClass(appid);
		if (cls != null) {
			intent.setClass(context, cls);
			if (reused) {
				// The intent is kept on disk with the class name, readable through readData4Disk.
				FileUtil.saveData2Disk(context, intent.toUri(0), cls.getName());
			}
		}
	}

	/**
	 * The class running appid; else a free one of the pool; else the least recently used one,
	 * whose activity is told to finish (FLAG 2001). Null when the pool is empty.
	 */
	public Class getAvailableClass(String appid) {
		Class cls;
		synchronized (this) {
			cls = classByApp.get(appid);
			if (cls == null) {
				cls = getFreeClass();
			}
			// No free class and an empty usedOrder means the pool is empty, so the answer is null.
			if (cls != null || usedOrder.isEmpty()) {
				return cls;
			}
			cls = usedOrder.getFirst();
			// The eviction is recorded under the lock. The binder calls below run after it is
			// released.
			removeClass4Running(cls);
		}
		// The service is read once, since setMessengerService may replace it meanwhile.
		MultiProcessService server = service;
		if (server != null) {
			Bundle bundle = new Bundle();
			bundle.putInt("FLAG", 2001);
			server.sendMessage2Client(cls, bundle);
			server.remove4RunningAppBinders(cls);
		}
		return cls;
	}

	private Class getFreeClass() {
		for (Class cls : pool) {
			// A class is free while no app is recorded for it.
			if (!appsByClass.containsKey(cls)) {
				return cls;
			}
		}
		return null;
	}

	public synchronized void addClass2Running(String[] appIds, Class cls) {
		if (appIds == null || cls == null) {
			return;
		}
		for (String appid : appIds) {
			if (appid == null) {
				continue;
			}
			// An app moving to another class leaves its old one, and that class is freed if no
			// apps remain.
			Class old = classByApp.put(appid, cls);
			if (old != null && old != cls) {
				removeApp(old, appid);
			}
			HashSet<String> apps = appsByClass.get(cls);
			if (apps == null) {
				apps = new HashSet<String>();
				appsByClass.put(cls, apps);
			}
			apps.add(appid);
		}
		markUsed(cls);
	}

	public synchronized void removeClass4Running(Class cls) {
		// Frees the class along with every app it ran.
		HashSet<String> apps = appsByClass.remove(cls);
		if (apps != null) {
			for (String appid : apps) {
				classByApp.remove(appid);
			}
		}
		usedOrder.remove(cls);
	}

	public synchronized void removeClass4RunningByApp(String appid) {
		Class cls = classByApp.remove(appid);
		if (cls != null) {
			removeApp(cls, appid);
		}
	}

	private void removeApp(Class cls, String appid) {
		HashSet<String> apps = appsByClass.get(cls);
		if (apps != null) {
			apps.remove(appid);
			if (apps.isEmpty()) {
				appsByClass.remove(cls);
				// A class left without apps leaves the order too, so it counts as free, not as one
				// to evict.
				usedOrder.remove(cls);
			}
		}
	}

	/** The class running appid, now the most recently used one; null if none. */
	public synchronized Class getClass4RunningAppActivities(String appid) {
		Class cls = classByApp.get(appid);
		if (cls != null) {
			markUsed(cls);
		}
		return cls;
	}

	private void markUsed(Class cls) {
		// Removing and then adding last moves the class to the end. For example, [A, B, C] marked
		// with A becomes [B, C, A].
		usedOrder.remove(cls);
		usedOrder.addLast(cls);
	}
}
