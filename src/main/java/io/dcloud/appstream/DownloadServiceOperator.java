/*
 * Connects the launcher to the download service. Until onServiceConnected sets remote,
 * getRemoteService hands out the queue object, whose methods store each call in pending. On
 * connection the pending calls run in the order they were made, and any later call runs at once.
 * startDownload and the finish receiver share the downloading set, so an app gets one start until
 * its broadcast or a cancel removes it. attach must come before queryIconUrl and before broadcasts
 * can reach the launcher; release undoes it.
 */
package io.dcloud.appstream;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import io.dcloud.common.constant.DataInterface;
import io.dcloud.streamdownload.utils.AppStreamUtils;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The launcher's link to the download service. Calls made before the service is connected wait in
 * a queue; once connected, the app named by appId is downloaded when its files are missing (or
 * always, with autoStart). The finish broadcasts go to the attached launcher.
 */
public class DownloadServiceOperator implements ServiceConnection {
	/**
	 * Set before the service connects; onServiceConnected then starts this app's download.
	 */
	public String appId;
	public boolean autoStart;
	private IStreamDownloadService remote;
	private final ArrayList<Call> pending = new ArrayList<Call>();
	/**
	 * Appids started and not yet finished or cancelled.
	 */
	private final HashSet<String> downloading = new HashSet<String>();
	private StreamAppMainActivity activity;

	private interface Call {
		void run(IStreamDownloadService service) throws RemoteException;
	}

	private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// Removes the appid first, even with no launcher attached, so a later startDownload of
			// it goes through. Result 1 is success; any other value is a failure with the
			// broadcast's tag, including a missing extra, which reads as 0.
			String appid = intent.getStringExtra("appid");
			downloading.remove(appid);
			if (activity == null) {
				return;
			}
			if (intent.getIntExtra("result", 0) == 1) {
				activity.downloadApplicationSucceed(appid);
			} else {
				activity.downloadApplicationFailed(intent.getStringExtra("tag"), appid);
			}
		}
	};

	/** The service until it is connected: calls are queued for it. */
	private final IStreamDownloadService queue = new IStreamDownloadService() {
		public void startDownload(final String appid) {
			enqueue(new Call() {
				public void run(IStreamDownloadService service) throws RemoteException {
					service.startDownload(appid);
				}
			});
		}

		public void cancelDownload(final String appid) {
			enqueue(new Call() {
				public void run(IStreamDownloadService service) throws RemoteException {
					service.cancelDownload(appid);
				}
			});
		}

		public void commitPointData(final String appid, final String cacheAppStatus, final String cacheAppStatusRept, final int type, final String param1, final String param2) {
			enqueue(new Call() {
				public void run(IStreamDownloadService service) throws RemoteException {
					service.commitPointData(appid, cacheAppStatus, cacheAppStatusRept, type, param1, param2);
				}
			});
		}

		public IBinder asBinder() {
			return null;
		}
	};

	public void attach(StreamAppMainActivity activity) {
		this.activity = activity;
		IntentFilter filter = new IntentFilter(AppStreamUtils.ACTION_DOWNLOAD_FINISH);
		// RECEIVER_NOT_EXPORTED exists from API 33 and keeps broadcasts of other apps out; older
		// versions take the two-argument call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			activity.registerReceiver(finishReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(finishReceiver, filter);
		}
	}

	/** The connected service, or the queue in its place; never null. */
	public synchronized IStreamDownloadService getRemoteService() {
		return remote != null ? remote : queue;
	}

	private synchronized void enqueue(Call call) {
		// Before connection the call waits in pending; afterwards it runs on the remote service,
		// and a RemoteException is only printed.
		if (remote == null) {
			pending.add(call);
			return;
		}
		try {
			call.run(remote);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/** Starts appid's download unless one is running already. */
	public void startDownload(String appid) {
		synchronized (this) {
			// Set.add returns false for an appid already present, so a second start before its
			// finish broadcast does nothing.
			if (!downloading.add(appid)) {
				return;
			}
		}
		try {
			getRemoteService().startDownload(appid);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void cancelDownload(String appid) {
		synchronized (this) {
			downloading.remove(appid);
		}
		try {
			getRemoteService().cancelDownload(appid);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/** The app's icon on the store. */
	public String queryIconUrl(String appid) {
		// Reads activity, so attach must come first; the screen width in pixels goes to the store
		// as text, for example "1080".
		return DataInterface.getIconImageUrl(appid, String.valueOf(activity.getResources().getDisplayMetrics().widthPixels));
	}

	public void release() {
		if (activity != null) {
			activity.unregisterReceiver(finishReceiver);
			activity.unbindService(this);
			activity = null;
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		synchronized (this) {
			// remote is set before the drain, so each enqueue runs its call directly instead of
			// adding it back to pending while the loop walks that list.
			remote = IStreamDownloadService.Stub.asInterface(service);
			if (remote == null) {
				return;
			}
			for (Call call : pending) {
				enqueue(call);
			}
			pending.clear();
		}
		// Example: appId set, its manifest on storage and autoStart false, so nothing starts; with
		// no manifest, or with autoStart, the download starts.
		if (appId != null && (autoStart || !StreamAppHelper.isLocalApp(appId))) {
			startDownload(appId);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		synchronized (this) {
			remote = null;
		}
	}
}
