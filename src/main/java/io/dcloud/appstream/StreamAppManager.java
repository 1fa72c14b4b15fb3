/*
 * Keeps an in-memory catalogue of stream apps (an AppListStore of listed and installed AppInfo
 * entries), saves it as JSON in boutiqueAppList.info under the data directory, and launches apps
 * by building intents for the web-app activity. The constructor sets itself as the static instance
 * and, when asked, loads the saved file on a worker thread. That load then scans the apps folder
 * on disk for manifests not yet recorded and asks the server for their details. Install and delete
 * calls change the store first and then queue a file rewrite on the ThreadPool, so the write may
 * finish after the method returns. Registered callbacks hear about installs and launches, each
 * launch clears one-shot extras from the host activity's intent, and a static map holds app ids
 * that arrived by scheme, QR code or command until a caller takes them.
 */
package io.dcloud.appstream;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import io.dcloud.common.adapter.io.DHFile;
import io.dcloud.common.adapter.util.DeviceInfo;
import io.dcloud.common.adapter.util.InvokeExecutorHelper;
import io.dcloud.common.constant.DataInterface;
import io.dcloud.common.constant.StringConst;
import io.dcloud.common.util.BaseInfo;
import io.dcloud.common.util.NetTool;
import io.dcloud.common.util.ThreadPool;
import io.dcloud.multiprocess.AppActivityMgr;
import io.dcloud.streamdownload.utils.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StreamAppManager {
	/**
	 * Set by the most recently constructed manager; null until a constructor has run.
	 */
	private static StreamAppManager instance;
	private String dataDir;
	/**
	 * Maps a source key (schemeKey, qrCodeKey or streamAppCommandKey) to an app id; only ids that
	 * StreamAppHelper does not report as known are stored, and getRecordSpecialAppId removes them
	 * as it hands them out.
	 */
	public static HashMap<String, String> specialApps = new HashMap<String, String>();
	public static String schemeKey = "scheme";
	public static String qrCodeKey = "qrCode";
	public static String streamAppCommandKey = "streamAppCommand";
	/**
	 * Built in the constructor by plain concatenation with dataDir, so dataDir must already end
	 * with a path separator.
	 */
	private String boutiqueFilePath = "";
	/**
	 * Stays null until loadAppList runs (which needs the activity's bHasAppList) or addManifestApp
	 * creates it; most methods treat null as "no catalogue" and return null, skip, or fall back to
	 * saveAppInfoToFile.
	 */
	private AppListStore appList = null;
	/**
	 * Top-level JSON keys of the saved file: installedKey holds an object keyed by appid, listKey
	 * holds an array of listed apps.
	 */
	private String installedKey = "Installeds";
	private String listKey = "list";
	private StreamAppMainActivity activity;
	/**
	 * Within this class, only startStreamApp writes this field, resetting it to null after a
	 * launch.
	 */
	public static String lastStartedAppId = null;
	/**
	 * Created on the first registration; a CopyOnWriteArrayList lets worker threads iterate it
	 * while other threads register or unregister.
	 */
	private CopyOnWriteArrayList<StreamAppCallback> callbacks;

	public interface StreamAppCallback {
		/** 流应用安装成功回调 **/
		public void onAppInstalled(AppInfo info);

		/**
		 * Called from launchIntent, in stream-app mode, when the app id being launched has an
		 * installed record.
		 */
		public void onInstalledAppStart(AppInfo info);

		/** 在未缓存流应用信息的情况下启动流应用的回调 **/
		public void onNotInstalledAppStart(String appId);
	}

	/**
	 * boutiqueFilePath must be set before loadBoutiqueAppList, because the queued task reads it;
	 * the load is asynchronous, so appList can still be null right after construction.
	 */
	StreamAppManager(StreamAppMainActivity activity, String dataDir,boolean isNeadInitData) {
		this.dataDir = dataDir;
		this.activity = activity;
		boutiqueFilePath = this.dataDir + "boutiqueAppList.info";
		if (isNeadInitData) {
			loadBoutiqueAppList();
		}
		StreamAppManager.instance = this;
	}

	public static StreamAppManager getInstance() {
		return StreamAppManager.instance;
	}

	public void setCurrentContext(StreamAppMainActivity activity) {
		this.activity = activity;
	}

	public Activity getCurrentContext() {
		return this.activity;
	}

	/**
	 * Looks only in the listed catalogue, not the installed map.
	 */
	public AppInfo getAppInfoByAppid(String appid) {
		return this.appList != null ? this.appList.getAppInfo(appid) : null;
	}

	public AppInfo getAppInstalledByAppid(String appid) {
		return this.appList != null ? this.appList.getInstalledApp(appid) : null;
	}

	public ArrayList<AppInfo> getInstalledAppList() {
		return this.appList != null ? this.appList.getInstalledList() : null;
	}

	/**
	 * An installed entry wins over a listed entry with the same appid.
	 */
	public AppInfo getAppAllByAppid(String appid) {
		AppInfo info = getAppInstalledByAppid(appid);
		if (info == null) {
			info = getAppInfoByAppid(appid);
		}
		return info;
	}

	/**
	 * Removal is immediate in memory while the rewrite is queued; with no store, saveAppListToFile
	 * returns false without writing, so the file is left as it was.
	 */
	public void deleteInstalledAppID(String appid) {
		if (this.appList != null)
			this.appList.removeInstalled(appid);
		ThreadPool.self().addThreadTask(new Runnable() {
			public void run() {
				StreamAppManager.this.saveAppListToFile(StreamAppManager.this.boutiqueFilePath);
			}
		});
	}

	public String getAppNameByAppid(String appid) {
		String name = null;
		AppInfo info = getAppAllByAppid(appid);
		if (info != null) {
			name = info.name;
		}
		return name;
	}

	/**
	 * Deletes the splash image first, whether or not the rename later succeeds, then moves
	 * apps/<appid> to apps/<appid> with a timestamp suffix in the pattern below appended directly,
	 * with no separator. Returns null when renameTo fails, for example when the folder does not
	 * exist.
	 */
	public String renameInstalledApplication(String appid) {
		String newPath = null;
		DHFile.delete(this.dataDir + "splash/" + appid + ".png");
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss");
		String dateStr = sim.format(date);
		String oldPath = this.dataDir + "apps/" + appid;
		newPath = this.dataDir + "apps/" + appid + dateStr;

		File oldFile = new File(oldPath);
		File newFile = new File(newPath);
		if (oldFile.renameTo(newFile)) {
			return newPath;
		}

		return null;
	}

	/**
	 * Marks an app installed along one of two paths. A catalogued app has callbacks notified at
	 * once with its current entry, push registration queued, and its install fields set and saved
	 * only if it is not already in state 3. An unknown app is fetched from the server on a worker
	 * thread, forced to state 3, reported to callbacks from that thread, and then saved.
	 */
	public void saveAppInfo(final String appid) {
		final AppInfo info = getAppInfoByAppid(appid);

		if (info != null && callbacks != null) {
			Iterator<StreamAppCallback> itr = callbacks.iterator();
			while (itr.hasNext()) {
				StreamAppCallback cb = itr.next();
				cb.onAppInstalled(info);
			}
		}

		if (info == null) {
			ThreadPool.self().addThreadTask(new Runnable() {
				public void run() {
					try {
						// Any network, parse or save failure lands in the catch below, which only
						// prints it: callbacks that have not run yet are skipped, and nothing is
						// written when the failure comes before the save.
						byte[] datas = NetTool.httpGetThrows(DataInterface.getDatailUrl(appid));
						String json = StreamAppHelper.prepareJsonText(new String(datas));
						AppInfo info = AppInfo.fromJson(appid, json);
						// 3 is the value this class writes for an installed app (addManifestApp
						// uses it too); installdata takes the current time and localVersion copies
						// the server version.
						if (info.InstallState != 3) {
							info.InstallState = 3;
							info.installdata = System.currentTimeMillis();
							info.localVersion = info.version;
						}
						if (StreamAppManager.this.callbacks != null) {
							Iterator<StreamAppCallback> itr = StreamAppManager.this.callbacks.iterator();
							while (itr.hasNext()) {
								StreamAppCallback scb = itr.next();
								scb.onAppInstalled(info);
							}
						}
						// Without a store, only this entry is merged into the existing file
						// instead of rewriting the whole catalogue.
						if (StreamAppManager.this.appList != null) {
							StreamAppManager.this.appList.putInstalled(appid, info, "install");
							StreamAppManager.this.saveAppListToFile(StreamAppManager.this.boutiqueFilePath);
						} else {
							StreamAppManager.this.saveAppInfoToFile(info);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			registerPush(appid);
			// An app already in state 3 is not saved again; only the push registration above
			// happens.
			if (info.InstallState != 3) {
				info.InstallState = 3;
				info.installdata = System.currentTimeMillis();
				info.localVersion = info.version;
				if (this.appList == null) {
					ThreadPool.self().addThreadTask(new Runnable() {
						public void run() {
							StreamAppManager.this.saveAppInfoToFile(info);
						}
					});
				} else {
					this.appList.putInstalled(appid, info, "install");
					ThreadPool.self().addThreadTask(new Runnable() {
						public void run() {
							StreamAppManager.this.saveAppListToFile(StreamAppManager.this.boutiqueFilePath);
						}
					});
				}
			}
		}
	}

	/**
	 * Serialises the store: the list length is the recorded total size when positive, otherwise
	 * the loaded list count, and indexes where getAppAt returns null are skipped. Installed apps
	 * go into an object keyed by appid, so two entries with the same appid leave only the later
	 * one.
	 */
	private JSONObject buildInstalledJson() {
		JSONObject jsonObj = new JSONObject();
		if (this.appList != null)
			try {
				int nListSize = 0;
				if (this.appList.getTotalSize() > 0) {
					nListSize = this.appList.getTotalSize();
				} else {
					nListSize = this.appList.getListCount();
				}

				JSONArray jaList = new JSONArray();
				for (int i = 0; i < nListSize; i++) {
					AppInfo appInfo = this.appList.getAppAt(i);
					if (appInfo == null) {
						continue;
					}
					JSONObject jsonList = appInfo.toJson();
					if (jsonList != null) {
						jaList.put(jsonList);
					}
				}
				jsonObj.put(this.listKey, jaList);

				int nInstallSize = this.appList.getInstalledCount();
				JSONObject jsonInstall = new JSONObject();
				for(int i=0;i<nInstallSize;i++){
					AppInfo appInfo = this.appList.getInstalledAt(i);
					if(appInfo != null){
						JSONObject jsonInstalled = appInfo.toJson();
						if (jsonInstalled != null) {
							jsonInstall.put(appInfo.appid, jsonInstalled);
						}
					}
				}
				jsonObj.put(this.installedKey, jsonInstall);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		return jsonObj;
	}

	/**
	 * Fills the store from parsed JSON and returns without doing anything, not even the disk scan,
	 * when the activity has no app list. typeMy 0 means a fresh load: the list is cleared and the
	 * total size is taken from the array length, while other values only add entries. Each
	 * top-level key has its own try, so a bad key is skipped silently. Within the list array, one
	 * element without InstallState or size makes getInt or getLong throw and drops the rest of
	 * that array.
	 */
	private void loadAppList(JSONObject jo, int typeMy) {
		if (!this.activity.bHasAppList) {
			return;
		}
		if (this.appList == null) {
			this.appList = new AppListStore();
		}

		if (this.appList.getListCount() > 0 && typeMy == 0) {
			this.appList.clearList();
		}

		Iterator<String> itr = jo.keys();
		while (itr.hasNext()) {
			String appid = itr.next();
			try {
				if (appid.equals(this.installedKey)) {
					JSONObject jInstalled = jo.getJSONObject(this.installedKey);
					loadInstalledApps(jInstalled);
				} else if (appid.equals(this.listKey)) {
					JSONArray jAry = jo.optJSONArray(this.listKey);
					if (jAry != null && jAry.length() > 0) {
						if (typeMy == 0) {
							this.appList.setTotalSize(jAry.length());
						}

						for (int i = 0; i < jAry.length(); i++) {
							JSONObject obj = jAry.getJSONObject(i);
							AppInfo info = new AppInfo();
							info.appid = obj.optString("appid");
							info.name = obj.optString("name");
							info.summary = obj.optString("summary");
							info.version = obj.optString("version");
							info.icon = obj.optString("url");
							info.InstallState = obj.getInt("InstallState");
							info.StoreUp = obj.optBoolean("StoreUp");
							info.installdata = obj.optLong("installdata");
							info.runtimes = obj.optLong("runtimes");
							info.sortindex = obj.optString("sortindex");
							info.LastRunDate = obj.optString("LastRunDate");
							info.localVersion = obj.optString("localVersion");
							info.size = obj.getLong("size");
							info.liImage = obj.optInt("iconv", 0);
							this.appList.putApp(info.appid, info);
						}
					}
				} else {
					// Paging markers are not apps; any other unrecognised key is read as an appid
					// whose value is an app object.
					if (appid.equals("current_page") || appid.equals("last_page"))
						continue;
					JSONObject obj = jo.getJSONObject(appid);
					if (obj != null) {
						AppInfo info = new AppInfo();
						info.appid = appid;
						info.name = obj.optString("name");
						info.summary = obj.optString("summary");
						info.version = obj.optString("version");
						info.icon = obj.optString("url");
						info.InstallState = obj.getInt("InstallState");
						info.StoreUp = obj.optBoolean("StoreUp");
						info.installdata = obj.optLong("installdata");
						info.runtimes = obj.optLong("runtimes");
						info.sortindex = obj.optString("sortindex");
						info.LastRunDate = obj.optString("LastRunDate");
						info.localVersion = obj.optString("localVersion");
						info.size = obj.getLong("size");
						info.liImage = obj.optInt("iconv", 0);
						this.appList.putApp(info.appid, info);
					}
				}
			} catch (Exception e) {
			}
		}

		// Runs after every completed load, even when the JSON held no apps, so apps found only on
		// disk still get added.
		checkSDStreamapps(DeviceInfo.sBaseFsRootPath + "apps/");
	}

	/**
	 * Requires appList to be non-null, which loadAppList guarantees. Each entry has its own try,
	 * so an entry missing InstallState or size is skipped alone and the rest still load.
	 */
	private void loadInstalledApps(JSONObject jsonInstalled) {
		Iterator<String> itr = jsonInstalled.keys();
		while (itr.hasNext()) {
			String appid = itr.next();
			try {
				JSONObject obj = jsonInstalled.getJSONObject(appid);
				if (obj != null) {
					AppInfo info = new AppInfo();
					info.appid = appid;
					info.name = obj.optString("name");
					info.summary = obj.optString("summary");
					info.version = obj.optString("version");
					info.icon = obj.optString("url");
					info.InstallState = obj.getInt("InstallState");
					info.StoreUp = obj.optBoolean("StoreUp");
					info.installdata = obj.optLong("installdata");
					info.runtimes = obj.optLong("runtimes");
					info.sortindex = obj.optString("sortindex");
					info.LastRunDate = obj.optString("LastRunDate");
					info.localVersion = obj.optString("localVersion");
					info.size = obj.getLong("size");
					info.liImage = obj.optInt("iconv", 0);
					appList.putInstalled(appid,info,"read");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * If the file is missing, readFileText returns null; when jsonText is then null, loadAppList
	 * is never called, so appList stays null and the disk scan does not run.
	 */
	private void loadBoutiqueAppList() {
		ThreadPool.self().addThreadTask(new Runnable() {
			public void run() {
				String jsonText = StreamAppHelper.prepareJsonText(StreamAppManager.this.readFileText(StreamAppManager.this.boutiqueFilePath));
				if (jsonText != null)
					try {
						JSONObject jo = new JSONObject(jsonText);
						StreamAppManager.this.loadAppList(jo, 0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}
		});
	}

	public void saveCurrentAppData() {
		ThreadPool.self().addThreadTask(new Runnable() {
			public void run() {
				StreamAppManager.this.saveAppListToFile(StreamAppManager.this.boutiqueFilePath);
			}
		});
	}

	/**
	 * Always writes the whole catalogue built from memory, not a partial update.
	 */
	private boolean saveAppListToFile(String path) {
		return writeAppJson(path, null);
	}

	/**
	 * The result reports only whether a store exists: I/O errors are printed and the method still
	 * returns true.
	 */
	private boolean writeAppJson(String appPath, JSONObject jsonData) {
		if (this.appList == null) {
			return false;
		}
		if (jsonData == null) {
			jsonData = buildInstalledJson();
		}
		if (jsonData != null) {
			String jsonStr = jsonData.toString();
			try {
				// The data directory is created when missing, since the file is expected to live
				// inside it.
				File f = new File(appPath);
				if (!f.exists()) {
					File dirLocal = new File(this.dataDir);
					if (!dirLocal.exists()) {
						dirLocal.mkdirs();
					}
					f.createNewFile();
				}
				// Opening the stream truncates the file, and the whole JSON string is then written
				// in the platform default charset.
				try (FileOutputStream folFile = new FileOutputStream(f)) {
					folFile.write(jsonStr.getBytes());
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * Used when there is no store. It does a read-modify-write of only the installed map and keeps
	 * every other top-level key, so a file holding just a list gains an installed object with this
	 * app. Returns false on any error.
	 */
	private boolean saveAppInfoToFile(AppInfo info) {
		try {
			File f = new File(this.boutiqueFilePath);
			if (!f.exists()) {
				File dirLocal = new File(this.dataDir);
				if (!dirLocal.exists()) {
					dirLocal.mkdirs();
				}
				f.createNewFile();
			}
			// read the existing content before the stream truncates the file
			String jsonStr = readFileText(this.boutiqueFilePath);
			JSONObject installedJson = new JSONObject();
			JSONObject jsonObj = null;
			if (TextUtils.isEmpty(jsonStr)) {
				jsonObj = new JSONObject();
				installedJson.put(info.appid, info.toJson());
				jsonObj.put(this.installedKey, installedJson);
			} else {
				jsonObj = new JSONObject(jsonStr);
				installedJson = jsonObj.optJSONObject(this.installedKey);
				if (installedJson == null) {
					installedJson = new JSONObject();
					jsonObj.put(this.installedKey, installedJson);
				}
				installedJson.put(info.appid, info.toJson());
			}

			// opened only once the new content is built, so a file that does not parse is kept
			try (FileOutputStream folFile = new FileOutputStream(f)) {
				folFile.write(jsonObj.toString().getBytes());
			}
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Reads the whole file into a buffer sized by available() and first tries
	 * BaseInfo.handleEncryption, falling back to plain UTF-8 when that returns null. Returns null
	 * for a missing file or any exception.
	 */
	private String readFileText(String path) {
		try {
			File f = new File(path);
			if (!f.exists()) {
				return null;
			}
			byte[] buff;
			try (FileInputStream fis = new FileInputStream(path)) {
				buff = new byte[fis.available()];
				fis.read(buff);
			}
			String text = BaseInfo.handleEncryption(this.activity, buff);
			if (text == null) {
				text = new String(buff, "UTF-8");
			}
			return text;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * On a worker thread, each subdirectory except the template folder goes through
	 * addManifestApp. If any new ids were collected, they are posted as a JSON array in a form
	 * body to the detail endpoint, and the response's list array goes to the activity's
	 * installedFresh. Network and parse errors are swallowed.
	 */
	public void checkSDStreamapps(final String path) {
		ThreadPool.self().addThreadTask(new Runnable() {
			public void run() {
				File dir = new File(path);
				// listFiles returns null when the path is missing or is not a directory, and the
				// null check below covers that.
				File[] files = dir.listFiles();
				JSONArray jsonArray = new JSONArray();
				if (files != null) {
					for (int i = 0; i < files.length; i++) {
						File file = files[i];
						if (file.isDirectory() && !file.getName().equals("wap2app__template")) {
							StreamAppManager.this.addManifestApp(file, jsonArray);
						}
					}
				}

				if (jsonArray.length() > 0) {
					try {
						String url = StringConst.STREAMAPP_KEY_BASESERVICEURL() + "v2/apps/detail";
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
						byte[] data = NetTool.httpPost(url, "appids=" + jsonArray.toString(), map);
						JSONObject jobj = new JSONObject(new String(data, "utf-8"));
						if (jobj.has(StreamAppManager.this.listKey)) {
							JSONArray jsonList = jobj.getJSONArray(StreamAppManager.this.listKey);
							StreamAppManager.this.activity.installedFresh(jsonList);
						}
					} catch (Exception e) {
					}
				}
			}
		});
	}

	/**
	 * Registers an app found on disk from its www/manifest.json. It returns early for an empty id
	 * or an id already installed, and otherwise records a minimal installed entry and adds the id
	 * to jsonArray. Because it runs on the scan's worker thread, this can be where appList is
	 * first created.
	 */
	private void addManifestApp(File f, JSONArray jsonArray) {
		String manifestPath = f.getPath() + "/www/manifest.json";

		File file = new File(manifestPath);
		if (file.exists()) {
			String jsonString = readFileText(manifestPath);
			try {
				JSONObject manifest = new JSONObject(jsonString);
				String id = manifest.optString("id");
				if (TextUtils.isEmpty(id)) {
					return;
				}
				AppInfo info = getAppInstalledByAppid(id);
				if (info != null) {
					return;
				}
				String name = manifest.optString("name");
				String desc = manifest.optString("description");
				info = new AppInfo();

				info.appid = id;
				info.name = name;
				info.summary = desc;
				info.InstallState = 3;
				info.installdata = System.currentTimeMillis();
				info.liImage = 0;
				if (appList == null) {
					appList = new AppListStore();
				}
				appList.putInstalled(id, info,"read");
				jsonArray.put(id);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
		}
	}

	/**
	 * Overwrites or adds an installed entry in memory only; it is ignored when there is no store
	 * and never writes the file.
	 */
	public void shortInstalldeData(String appid, AppInfo info) {
		if (this.appList == null) {
			return;
		}
		appList.putInstalled(appid,info,"read");
	}

	/**
	 * Keeps one id per source, so a later call for the same source replaces the earlier id.
	 */
	public static void recordSpecialApp(String source, String appId) {
		if (specialApps == null) {
			specialApps = new HashMap<String, String>();
		}
		if (!StreamAppHelper.isKnownApp(appId)) {
			specialApps.put(source, appId);
		}

	}

	/**
	 * Takes at most one id per call in the priority scheme, then QR code, then command, removing
	 * it so other sources stay for later calls. For example, with {qrCode: A, scheme: B}, the
	 * first call returns B and the next returns A.
	 */
	public static String getRecordSpecialAppId() {
		String appId = null;
		if (specialApps != null && !specialApps.isEmpty()) {
			if (specialApps.containsKey(schemeKey)) {
				appId = specialApps.remove(schemeKey);
			} else if (specialApps.containsKey(qrCodeKey)) {
				appId = specialApps.remove(qrCodeKey);
			} else if (specialApps.containsKey(streamAppCommandKey)) {
				appId = specialApps.remove(streamAppCommandKey);
			}
			// An empty id is still removed from the map, but null is returned for it.
			if (!TextUtils.isEmpty(appId)) {
				return appId;
			}
		}
		return null;
	}

	public static void removeAllRecordSpecialApp() {
		if (specialApps != null) {
			specialApps.clear();
		}
	}

	/**
	 * Always returns true; the outcome of the launch is not reported.
	 */
	public boolean startStreamappSplash(String appid, String scheme, String localPath, boolean autoDownload) {
		startSplashApp(appid, scheme, localPath, autoDownload);
		return true;
	}

	/**
	 * When storeUp is set, push registration is queued before the launch.
	 */
	public boolean startStreamAppByID(String appid, boolean storeUp, boolean autoDownload) {
		if (storeUp) {
			registerPush(appid);
		}
		startAppWithOptions(appid, autoDownload);
		return true;
	}

	public boolean startStreamApp(String appid, boolean autoDownload) {
		startAppWithOptions(appid, autoDownload);
		StreamAppManager.lastStartedAppId = null;
		return true;
	}

	/**
	 * A non-empty arg is stored as both app_name and __name__, replacing the name
	 * buildLaunchIntent took from the catalogue.
	 */
	private void startSplashApp(String appid, String arg, String splashPath, boolean bDownload) {
		Intent intent = buildLaunchIntent(webAppActivityClassName(appid),appid,StorageUtils.getAppSplashByAppid(appid));
		if (!TextUtils.isEmpty(arg)) {
			intent.putExtra("app_name", arg);
			intent.putExtra("__name__", arg);
		}
		if (splashPath != null) {
			intent.putExtra("app_extern", splashPath);
		}
		// short_cut_class_name defaults to the host activity's class and is replaced by a fixed
		// launcher class name under either BaseInfo check; the same choice appears in all three
		// launch methods.
		String className = this.activity.that.getClass().getName();
		if (BaseInfo.isForQihooHelper(this.activity.that)) {
			className = "io.dcloud.appstream.StreamAppListFakeActivity";
		}else if (BaseInfo.isPluginForStreamSdk()) {
            className = "io.dcloud.StreamAppLauncherActivity";
        }
		intent.putExtra("short_cut_class_name", className);
		intent.putExtra("has_stream_splash", true);
		intent.putExtra("is_stream_app", true);
		launchIntent(this.activity, intent);
		// Passing 0 for both animations suppresses the activity transition.
		this.activity.that.overridePendingTransition(0, 0);
	}

	/**
	 * Starts the app straight into its first web page instead of the splash, passing the optional
	 * page path as __first_web_url__.
	 */
	public void startFirstWebappNoSplash(String appid, String path) {
		Intent intent = buildLaunchIntent(webAppActivityClassName(appid),appid,StorageUtils.getAppSplashByAppid(appid));
		String className = this.activity.that.getClass().getName();
		if (BaseInfo.isForQihooHelper(this.activity.that)) {
			className = "io.dcloud.appstream.StreamAppListFakeActivity";
		}else if (BaseInfo.isPluginForStreamSdk()) {
            className = "io.dcloud.StreamAppLauncherActivity";
       }
		intent.putExtra("short_cut_class_name", className);
		intent.putExtra("__start_first_web__", true);
		if (!TextUtils.isEmpty(path)) {
			intent.putExtra("__first_web_url__", path);
		}
		intent.putExtra("is_stream_app", true);
		launchIntent(this.activity, intent);
		this.activity.that.overridePendingTransition(0, 0);
	}

	private void startAppWithOptions(String appid, boolean bDownload) {
		Intent intent = buildLaunchIntent(webAppActivityClassName(appid),appid,StorageUtils.getAppSplashByAppid(appid));
		String name = getAppNameByAppid(appid);
		if (!TextUtils.isEmpty(name)) {
			intent.putExtra("__name__", name);
		}
		String className = this.activity.that.getClass().getName();
		if (BaseInfo.isForQihooHelper(this.activity.that)) {
			className = "io.dcloud.appstream.StreamAppListFakeActivity";
		}else if (BaseInfo.isPluginForStreamSdk()) {
            className = "io.dcloud.StreamAppLauncherActivity";
       }
		intent.putExtra("short_cut_class_name", className);
		intent.putExtra("just_download", bDownload);
		intent.putExtra("has_stream_splash", false);
		intent.putExtra("is_stream_app", true);
		// The isMyListRuning flag is used up here: only the first launch after it is set is tagged
		// with __start_from__ 5, and the flag is then reset.
		if (StreamAppMainActivity.isMyListRuning) {
			intent.putExtra("__start_from__", 5);
			StreamAppMainActivity.isMyListRuning = false;
		}
		launchIntent(this.activity, intent);
		this.activity.that.overridePendingTransition(0, 0);
	}

	/**
	 * In plugin or browser mode, the intent is started directly with no callbacks; otherwise
	 * callbacks may fire and AppActivityMgr starts the app. The finally block runs even when
	 * starting throws and strips one-shot extras from the host intent, so later launches, which
	 * buildLaunchIntent copies from that intent, do not inherit them.
	 */
	private void launchIntent(Activity launchActivity, Intent newIntent) {
		try {
			if (BaseInfo.isPluginForStreamSdk() || BaseInfo.isForQihooBrowser(launchActivity)) {
				launchActivity.startActivity(newIntent);
				return;
			}
			// Callbacks fire before the start call, and each one is told whether the app id has an
			// installed record.
			if (BaseInfo.isStreamApp(launchActivity.getApplicationContext())) {
				if (newIntent != null && newIntent.hasExtra("appid")) {
					String appid = newIntent.getStringExtra("appid");
					AppInfo info = getAppInstalledByAppid(appid);
					if (callbacks != null) {
						Iterator<StreamAppCallback> itr = callbacks.iterator();
						while (itr.hasNext()) {
							StreamAppCallback scb = itr.next();
							if (info != null) {//已安装，可直接启动
								scb.onInstalledAppStart(info);
							} else {
								scb.onNotInstalledAppStart(appid);
							}
						}
					}
				}
			}
			AppActivityMgr.getInstance(activity.that).startApp(launchActivity, newIntent);
		} finally {
			StreamAppMainActivity masterActivity = this.activity;
			if (masterActivity != null) {
				Intent tempIntent = masterActivity.getIntent();
				tempIntent.setData(null);
				tempIntent.removeExtra("qihoo_browser_from");
				tempIntent.removeExtra("__app_is_first_start__");
				tempIntent.removeExtra("__am");
				tempIntent.removeExtra("__sc");
				tempIntent.removeExtra("__scq");
				tempIntent.removeExtra("__first_web_url__");
				tempIntent.removeExtra("__start_first_web__");
				tempIntent.removeExtra("direct_page");
				tempIntent.removeExtra("__launch_path__");
				tempIntent.removeExtra("__name__");
				tempIntent.removeExtra("__launcher__");
				tempIntent.removeExtra("__extras__");
				tempIntent.removeExtra("from_barcode");
				tempIntent.removeExtra("plus.runtime.launcher");
				// getIntExtra returns -1 when the extra is missing, so __start_from__ survives
				// only when its value is 6.
				if (tempIntent.getIntExtra("__start_from__", -1) != 6) {
					tempIntent.removeExtra("__start_from__");
				}
			}
		}
	}

	/**
	 * Copies the __sc, __scq and __launch_path__ extras from the incoming intent into the host
	 * intent before delegating, so they are in place when the activity's start methods run. Does
	 * nothing when no activity is attached.
	 */
	public void startApplicationUnStoreup(String appid, Intent intent, boolean bUseTest) {
		if (this.activity == null)
			return;
		// checkStreamApp decides whether the app is started as a stream app or handed to
		// handleNonStreamApp.
		boolean isSteamApp = this.activity.checkStreamApp(bUseTest, appid, null, false);
		if (intent.hasExtra("__sc")) {
			this.activity.getIntent().putExtra("__sc", intent.getStringExtra("__sc"));
		}
		if (intent.hasExtra("__scq")) {
			this.activity.getIntent().putExtra("__scq", intent.getStringExtra("__scq"));
		}
		if (intent.hasExtra("__launch_path__")) {
			this.activity.getIntent().putExtra("__launch_path__", intent.getStringExtra("__launch_path__"));
		}
		if (isSteamApp) {
			this.activity.startApplicationUnStoreup(appid);
		} else {
			this.activity.handleNonStreamApp(this.activity.that, appid);
		}
	}

	public void startApplicationMultiParames(String appId, String appName, String serviceUri, String appArg, Intent intentURL, int from, String launcher) {
		startApplicationMultiParames(appId, appName, serviceUri, appArg, intentURL, from, launcher, null);
	}

	/**
	 * A from value of 4 means a barcode start: it sets from_barcode and drops __start_from__,
	 * while any other value is stored as __start_from__. The start route is chosen in the order
	 * service URI, then argument, then intent URL, then a plain start, and any exception is
	 * swallowed.
	 */
	public void startApplicationMultiParames(String appId, String appName, String serviceUri, String appArg, Intent intentURL, int from, String launcher, String pluginLauncher) {
		if (this.activity == null || TextUtils.isEmpty(appId))
			return;
		try {
			if (4 == from) {
				this.activity.getIntent().putExtra("from_barcode", true);
				this.activity.getIntent().removeExtra("__start_from__"); // 如果是扫描打开流应用不需要这个键值
			} else {
				this.activity.getIntent().putExtra("__start_from__", from);
			}
			if (launcher != null) {
				this.activity.getIntent().putExtra("__launcher__", launcher);
			}
			if (!TextUtils.isEmpty(appName)) {
				this.activity.getIntent().putExtra("__name__", appName);
			}
			if (!TextUtils.isEmpty(pluginLauncher)) {
				this.activity.getIntent().putExtra("plus.runtime.launcher", pluginLauncher);
			}

			if (!TextUtils.isEmpty(serviceUri)) {
				this.activity.startApplicationByRichUrl(appId, serviceUri);
			} else if (!TextUtils.isEmpty(appArg)) {
				this.activity.startApplicationByArguments(appId, appArg);
			} else if (intentURL != null) {
				this.activity.startApplicationScheme(appId, intentURL);
			} else {
				this.activity.startApplicationUnStoreup(appId);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The reflective invoke runs on a worker thread; String.valueOf means a null result is logged
	 * as "null".
	 */
	public void registerPush(final String appid) {
		StreamAppHelper.log("Reg QH Push Th Start:" + appid);
		ThreadPool.self().addThreadTask(new Runnable() {
			public void run() {
				StreamAppHelper.log("Reg QH Push:" + appid);
				String s = String.valueOf(InvokeExecutorHelper.QHPushHelper.invoke("registerApp", appid, false));
				StreamAppHelper.log("Reg QH Push Statue:" + s);
			}
		});
	}

	public void dispose() {

	}

	/**
	 * Copies the host intent, so its extras and data come along; a default data URI is set only
	 * when there is none. setFlags replaces any copied flags with NEW_TASK alone.
	 * __app_is_first_start__ is true only when from_short_cut_start is absent or false and
	 * StreamAppHelper does not know the app: an unknown app opened from the list gets true, and a
	 * shortcut start gets false.
	 */
	private Intent buildLaunchIntent(String className, String appId, String splashPath) {
		Intent intent = new Intent(this.activity.that.getIntent());
		intent.setClassName(this.activity.that, className);
		if (intent.getData() == null) {
			intent.setData(Uri.parse("http://update.appstore.example/apps/" + appId));
		}
		intent.putExtra("appid", appId);
		String appName = getAppNameByAppid(appId);
		if (!TextUtils.isEmpty(appName)) {
			intent.putExtra("__name__", appName);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("app_splash_path", splashPath);
		boolean isFirstStart = !intent.getBooleanExtra("from_short_cut_start", false);
		if (!intent.hasExtra("app_icon")) {
			intent.putExtra("app_icon",StorageUtils.getAppIconPath(this.activity.that, appId));
		}
		isFirstStart = (isFirstStart && 
				!StreamAppHelper.isKnownApp(appId));
		intent.putExtra("__app_is_first_start__", isFirstStart);
		return intent;
	}

	/**
	 * The appid is not used; every app gets the same activity class.
	 */
	String webAppActivityClassName(String appid) {
		return "io.dcloud.WebAppActivity";
	}

	/**
	 * The contains check means registering the same callback twice leaves a single entry.
	 */
	public void registerStreamAppManagerCallBack(StreamAppCallback cb) {
		if (this.callbacks == null) {
			this.callbacks = new CopyOnWriteArrayList<StreamAppCallback>();
		}
		if (!this.callbacks.contains(cb)) {
			this.callbacks.add(cb);
		}
	}

	public void unRegisterStreamAppManagerCallBack(StreamAppCallback cb) {
		if (this.callbacks != null)
			this.callbacks.remove(cb);
	}

}
