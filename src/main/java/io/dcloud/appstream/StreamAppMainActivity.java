/*
 * Decides which stream app to open from the launching intent and then either starts it locally or
 * has a bound download service fetch it behind a splash page. onCreate runs onCreate_StreamApp,
 * which calls applyIntentAppIdOverride and then initAppId; initAppId goes through checkStreamApp,
 * which may show a release/test dialog, and then initMainActivity, which ends in
 * startAppWithUpdateCheck or in service binding plus a splash. In parallel,
 * requestWap2AppsUpdateData queues ListUploadTask on a thread pool. That task reports local
 * manifest and sitemap versions to the update service and posts the parsed result to mHandler,
 * which saves sitemaps and starts per-app downloads. Once an appid is resolved, bHasAppList
 * becomes false and the activity acts as a single-app launcher that finishes itself; the static
 * sInstance gives static and dialog code access to the live instance.
 */
package io.dcloud.appstream;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.widget.CheckBox;

import com.nostra13.dcloudimageloader.core.ImageLoader;

import io.dcloud.appstream.update.AppUpdateResult;
import io.dcloud.common.DHInterface.IReflectAble;
import io.dcloud.common.adapter.io.UnicodeInputStream;
import io.dcloud.common.adapter.util.AndroidResources;
import io.dcloud.common.adapter.util.DeviceInfo;
import io.dcloud.common.adapter.util.InvokeExecutorHelper;
import io.dcloud.common.adapter.util.Logger;
import io.dcloud.common.adapter.util.MessageHandler;
import io.dcloud.common.adapter.util.PermissionUtil;
import io.dcloud.common.adapter.util.PlatformUtil;
import io.dcloud.common.constant.DataInterface;
import io.dcloud.common.constant.StringConst;
import io.dcloud.common.util.AppStreamUtil;
import io.dcloud.common.util.BaseInfo;
import io.dcloud.common.util.DialogUtil;
import io.dcloud.common.util.IOUtil;
import io.dcloud.common.util.ImageLoaderUtil;
import io.dcloud.common.util.JSONUtil;
import io.dcloud.common.util.NetTool;
import io.dcloud.common.util.PdrUtil;
import io.dcloud.common.util.ShortCutUtil;
import io.dcloud.common.util.TestUtil;
import io.dcloud.common.util.ThreadPool;
import io.dcloud.multiprocess.AppActivityMgr;
import io.dcloud.streamdownload.AppDownloadTask;
import io.dcloud.streamdownload.AppStreamUpdateManager;
import io.dcloud.streamdownload.SiteMapDownloadTask;
import io.dcloud.streamdownload.utils.AppStreamUtils;
import io.src.dcloud.adapter.DCloudAdapterUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle hooks come in pairs: the public overrides route to the _StreamApp variants, which add
 * launch logic on top of the base class. The _Super variants, apart from the empty
 * onNewIntent_Super, only call straight into the base class.
 */
public class StreamAppMainActivity extends BaseSysEventDispatchActivity implements IReflectAble {

	public static final String TAG = StreamAppMainActivity.class.getSimpleName();
	/**
	 * Message code that ListUploadTask sets when it posts a parsed AppUpdateResult to mHandler;
	 * the handler ignores messages with any other code.
	 */
	public static final int REQUEST_WAP2APPS_UPDATE_SUCCESS = 104;

	/**
	 * Set in onCreate_StreamApp and cleared in onDestroy_StreamApp. The static closeSplashPage and
	 * the release/test switch dialog reach the activity through it, and installedFresh does
	 * nothing while it is null.
	 */
	private static StreamAppMainActivity sInstance = null;

	/**
	 * True means the activity hosts a list and stays open. initAppId sets it to false as soon as
	 * an appid is resolved; after that, a finished download, the back key and closeSplashPage all
	 * finish the activity. onDestroy_StreamApp resets it to true.
	 */
	public boolean bHasAppList = true;

	/**
	 * Taken from StreamAppManager.getInstance() when a manager already exists, with its context
	 * switched to this activity; otherwise initAppId constructs a new one.
	 */
	public StreamAppManager mStreamAppManager;

	/**
	 * ServiceConnection for the download service. It is created lazily, at most once per activity,
	 * in initMainActivity or startAppWithUpdateCheck, and stays null until then, which is why
	 * several start paths check it for null before calling startDownload.
	 */
	public DownloadServiceOperator mServiceOperator = null;

	public static boolean isMyListRuning = false;

	public int mDiscoveryDataCurrentPage = -1, mDiscoveryDataLastPage = -1;

	private ImageLoader mImageLoader;

	/**
	 * Created on the main thread at field initialisation, so update results posted from the
	 * thread-pool task are handled on the UI thread. onDestroy removes all its messages and nulls
	 * it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == REQUEST_WAP2APPS_UPDATE_SUCCESS && msg.obj != null && msg.obj instanceof AppUpdateResult) {
				AppUpdateResult appResult = (AppUpdateResult) msg.obj;
				AppUpdateResult.UpdateStatus status = appResult.getStatus();
				// A status code of 0 with a non-empty URL starts a separate sitemap download; the
				// per-item work below runs whether or not this branch is taken.
				if (status != null && status.getCode() == 0 && !TextUtils.isEmpty(status.getUrl())) {
					new SiteMapDownloadTask(getApplicationContext(), status.getUrl()).start();
				}
				ArrayList<AppUpdateResult.AppUpdateItem> itemList = appResult.getItems();
				if (itemList != null && itemList.size() > 0) {
					for (AppUpdateResult.AppUpdateItem item : itemList) {
						// 只在siteMap不为空的情况下保存siteMap
						if (!TextUtils.isEmpty(item.getSiteMapContent()) && isSingleFileName(item.getAppId())) {
							FileWriter fileWriter = null;
							try {
								String filePath = AppStreamUtils.getSiteMapFilePath(item.getAppId());
								File file = new File(filePath);
								// The file is created if it is missing; FileWriter truncates an
								// existing file, so afterwards the file holds only the new sitemap
								// content.
								if (!file.exists()) {
									file.createNewFile();
								}
								fileWriter = new FileWriter(file);
								fileWriter.write(item.getSiteMapContent());
								fileWriter.close();
							} catch (IOException e) {
								e.printStackTrace();
							} finally {
								try {
									if (fileWriter != null) {
										fileWriter.close();
									}
								} catch (IOException err) {
									err.printStackTrace();
								}
							}
						}
						// The running set is fetched again for each item; a null or empty set
						// counts as no app running, so the download condition below is true for
						// every type-0 item.
						HashSet<String> runningAppIds = AppActivityMgr.getInstance(that).getRunningAppId();
						// 如果该应用未打开，则初始化下载。
						if (item.getType() == 0 && (runningAppIds == null || runningAppIds.isEmpty() || !runningAppIds.contains(item.getAppId()))) {
							// 判断类型是否为wgt应用，1不是wgt, 0 是
							int wgtAppType = !"wgt".equalsIgnoreCase(item.getAppType()) ? 1 : 0;
							AppDownloadTask task = new AppDownloadTask(getApplicationContext(), item.getAppId(),
									item.getDownloadUrl(), wgtAppType);
							task.start();
						}
					}
				}
			}
		}
	};

	/**
	 * Accepts only a non-empty name that is not "." or ".." and contains no '/', '\\' or NUL. For
	 * example, "abc" gives true, while "a/b" and ".." give false.
	 */
	private static boolean isSingleFileName(String name) {
		return !TextUtils.isEmpty(name) && !".".equals(name) && !"..".equals(name)
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
	}

	protected void onCreate_Super(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	};

	/**
	 * onCreate 重写入口
	 */
	protected void onCreate_StreamApp(Bundle savedInstanceState) {
		Log.i("Main_Tag", "onCreate_StreamApp");

		PermissionUtil.usePermission(that, false, "STORAGE", new PermissionUtil.Request() {
			@Override
			public void onGranted(String p) {
				DeviceInfo.initPath(that);
				BaseInfo.parseControl(null, null);
				Logger.initLogger(that);
			}

			@Override
			public void onDenied(String p) {
				// finish() only schedules the activity's end, so the rest of onCreate_StreamApp
				// still runs after a denial.
				finish();
			}
		});

		StreamAppHelper.log("OnCreate");
		AndroidResources.initAndroidResources(that);
		BaseInfo.parseControl(null, null);
		Log.i("version", BaseInfo.sBaseVersion);
		DeviceInfo.initPath(that);
		Logger.initLogger(that);
		// Assigned before initAppId, because the release/test switch dialog that initAppId may
		// open refers back through sInstance.
		sInstance = this;
		// This is the same Intent object that applyIntentAppIdOverride later changes with
		// putExtra, so the override extras are visible when initAppId reads it.
		final Intent intent = that.getIntent();
		that.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		InvokeExecutorHelper.QHPushHelper.invoke("create", new Class[] { Context.class }, that);
		that.getWindow().setFormat(PixelFormat.TRANSLUCENT);
		super.onCreate(savedInstanceState);
		initImageLoaders();
		// 应用入口类名改写
		applyIntentAppIdOverride();
		initAppId(intent);
	};

	/**
	 * 应用入口类名改写
	 */
	private void applyIntentAppIdOverride() {
		try {
			// 默认入口类appid
			String appid = AndroidResources.getMetaValue("Subentry_appid");

			String FILE_OVERRIDE_APPID = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/io.dcloud.streamapp/documents/.5eff3dce-a029-4174-95c7-c6be0ca600cb";
			File file = new File(FILE_OVERRIDE_APPID);
			if (file.exists()) {
				byte[] buffer;
				try (FileInputStream fis = new FileInputStream(file)) {
					// The buffer is sized from available() and filled with a single read before
					// being decoded as UTF-8 JSON.
					buffer = new byte[fis.available()];
					fis.read(buffer);
				}
				String json = new String(buffer, "UTF-8");
				JSONObject obj = new JSONObject(json);
				// 指定入口类appid
				appid = obj.getString("appid");
				boolean fromShortcut = obj.optBoolean("shortCut", false);
				if (!TextUtils.isEmpty(appid)) {
					// 入口类配置文件仅可消费一次
					file.delete();
					that.getIntent().putExtra("appid", appid);
					if (fromShortcut) {
						that.getIntent().putExtra("from_short_cut_start", true);
						that.getIntent().putExtra("short_cut_appid", appid);
					}
				}
			}
			if (!TextUtils.isEmpty(appid)) {
				// A launch through the <package>.Subentry component is treated as a shortcut start
				// for the resolved appid, even when no override file exists.
				if (that.getComponentName().getClassName().equals(getPackageName() + ".Subentry")) {
					that.getIntent().putExtra("from_short_cut_start", true);
					that.getIntent().putExtra("short_cut_appid", appid);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resolves the appid in this order: short_cut_appid when from_short_cut_start is set
	 * (otherwise the appid extra), then the intent data, then the STREAM_APPID meta-data. A
	 * shortcut start also records __start_from__ = 2. A normal start with an appid goes through
	 * checkStreamApp, using the __am extra or, by default, the test-file check. A shortcut start
	 * marks a test build in sAppIsTests and goes straight to initMainActivity. With no appid,
	 * initMainActivity runs in list mode.
	 */
	protected void initAppId(Intent intent) {
		boolean bFromShortCutStart = intent.getBooleanExtra("from_short_cut_start", false);
		// Look for the application target...
		String nAppid = intent.getStringExtra("appid");
		if (bFromShortCutStart) {
			nAppid = intent.getStringExtra("short_cut_appid");
			intent.putExtra("__start_from__", 2);

			
		}
		// This also covers a shortcut start whose short_cut_appid is missing, because nAppid is
		// still null at this point.
		if (nAppid == null && intent.getData() != null) {
			nAppid = StreamAppHelper.parseAppIdFromData(intent);
		}

		if (StreamAppManager.getInstance() == null) {
			mStreamAppManager = new StreamAppManager(this, StringConst.STREAMAPP_KEY_ROOTPATH,
					BaseInfo.isStreamApp(that));
		} else {
			mStreamAppManager = StreamAppManager.getInstance();
			mStreamAppManager.setCurrentContext(this);
		}
		// The package meta-data is read only when neither the extras nor the data gave an appid.
		if (TextUtils.isEmpty(nAppid)) {
			try {
				Bundle metaData = that.getPackageManager()
						.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
				if (metaData != null) {
					nAppid = metaData.getString("STREAM_APPID");
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		if (!TextUtils.isEmpty(nAppid)) {
			// Switches to single-app mode; from here on the activity finishes once the app is
			// launched or downloaded.
			bHasAppList = false;

			reportStartupStat(that, nAppid);
			// A wap2app id with a direct_page extra is flagged to open its first web page without
			// the splash.
			if (BaseInfo.isWap2AppAppid(nAppid) && intent.hasExtra("direct_page")) {
				intent.putExtra("__start_first_web__", true);
			}
		}

		if (!bFromShortCutStart && !TextUtils.isEmpty(nAppid)) {
			// 启动参数判断是否需要使用测试版运行，用于调试
			boolean bUseTest = intent.getBooleanExtra("__am", BaseInfo.checkTestOpenFile());
			checkStreamApp(bUseTest, nAppid, intent, true);
		} else if (bFromShortCutStart && !TextUtils.isEmpty(nAppid)) {
			if (BaseInfo.checkAppIsTest(nAppid)) {
				BaseInfo.sAppIsTests.put(nAppid, "__am=t");
			}
			initMainActivity(intent, nAppid, false);
		} else {
			initMainActivity(intent, nAppid, false);
		}
	}

	/**
	 * 初始化图片加载器
	 */
	private void initImageLoaders() {
		ImageLoaderUtil.initImageLoader(that);
		ImageLoaderUtil.initImageLoaderL(that);
		this.mImageLoader = ImageLoader.getInstance();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		StreamAppHelper.init(this.getApplicationContext());
		super.onCreate(savedInstanceState);
		onCreate_StreamApp(savedInstanceState);
		// 请求轻应用更新
		requestWap2AppsUpdateData();
		// 初始化守护进程
		initDaemonService();
	}

	/**
	 * 统计启动
	 * 
	 * @param ctx
	 * @param appid
	 */
	void reportStartupStat(Context ctx, String appid) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				Intent intent = getIntent();
				String streamapp_From = DataInterface.getStreamappFrom(intent);
				int launchType = BaseInfo.getLaunchType(intent);
				String url = StringConst.STREAMAPP_KEY_BASESERVICEURL() + "collect/startup?s=0&"
						+ DataInterface.getUrlBaseData(ctx, appid, launchType, streamapp_From);
				try {
					NetTool.httpGet(url);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	/**
	 * When the appid is installed locally, this either replays a rules_msg or runs
	 * startAppWithUpdateCheck, and returns early. When the app is not local and a list is hosted,
	 * it hands off to startApplicationUnStoreup. Otherwise it makes sure the download service is
	 * started and bound. In single-app mode it then tries the rules protocol, then the first-web
	 * launch, then the splash page, in that order.
	 */
	protected void initMainActivity(Intent intent, String nAppid, boolean isUpdateTest) {

		boolean bStartFirstWeb = intent.getBooleanExtra("__start_first_web__", false);
		String strFirstWebUrl = intent.getStringExtra("__first_web_url__");

		if (!PdrUtil.isEmpty(nAppid)) {
			pointStreamApp(nAppid);

			if (StreamAppHelper.isLocalApp(nAppid)) {
				if (getIntent().hasExtra("rules_msg")) {
					StartRulesUrlWebapp(nAppid);
				} else {
					boolean hasUpdate = startAppWithUpdateCheck(nAppid, strFirstWebUrl);
					StreamAppHelper.log("no applist StartApp By ID:" + nAppid);
					// The activity finishes only when startAppWithUpdateCheck bound no new
					// download service (it returned false) and no list is hosted. When a download
					// was started, the activity stays, and downloadApplicationSucceed finishes it
					// later.
					if (!hasUpdate && !bHasAppList) {
						finish();
					} else {
						int startFrom = intent.getIntExtra("__start_from__", -1);
						// When the intent carries __start_from__ 6, the task is moved to the back
						// with no transition animation instead of the activity finishing.
						if (6 == startFrom) {
							moveTaskToBack(false);
							overridePendingTransition(0, 0);
						}
					}
				}
				return;
			} else {
				InvokeExecutorHelper.QHPushHelper.invoke("statisticStreamApp", nAppid);
				if (bHasAppList) {
					startApplicationUnStoreup(nAppid);
					return;
				}
			}
		}

		if (!bHasAppList) {
			// startService runs before bindService, and the bind uses flags 0, so the service is
			// already started and the bind does not need to create it.
			if (mServiceOperator == null) {
				mServiceOperator = new DownloadServiceOperator();
				if (nAppid != null) {
					StreamAppManager.lastStartedAppId = nAppid;
					mServiceOperator.appId = nAppid;
					// autoStart is true only when initMainActivity is reached from the positive
					// button of the release/test switch dialog.
					mServiceOperator.autoStart = isUpdateTest;

				}
				Intent serviceIntent = new Intent(that, DCloudAdapterUtil.getDownloadServiceClass());
				startService(serviceIntent);
				bindService(serviceIntent, mServiceOperator, 0);
				mServiceOperator.attach(this);
			}
		} else {
			StreamAppHelper.log("Show AppList");
			if (mServiceOperator == null) {
				mServiceOperator = new DownloadServiceOperator();
				Intent serviceIntent = new Intent(that, DCloudAdapterUtil.getDownloadServiceClass());
				startService(serviceIntent);
				bindService(serviceIntent, mServiceOperator, 0);
				mServiceOperator.attach(this);
			}
		}

		if (!bHasAppList) {
			if (getIntent().hasExtra("rules_msg")) {
				// If the rules message started an app, the splash and first-web steps are skipped.
				if (StartRulesUrlWebapp(nAppid)) {
					return;
				}
			}
			if (bStartFirstWeb) {
				mStreamAppManager.startFirstWebappNoSplash(nAppid, strFirstWebUrl);
			} else {
				showSplashPage(nAppid);
			}

		}
	}

	/**
	 * 唤醒协议打开方式
	 * 
	 * @param nAppid
	 */
	public boolean StartRulesUrlWebapp(String nAppid) {
		try {
			String msg = getIntent().getStringExtra("rules_msg");
			JSONObject rules = new JSONObject(msg);
			getIntent().removeExtra("rules_msg");
			getIntent().setData(null);
			String action = rules.optString("action");
			String type;
			if (!TextUtils.isEmpty(action) && action.equals("app")) {
				JSONObject parameters = rules.optJSONObject("parameters");
				if (parameters == null) {
					// 数据异常
				} else if (parameters.has("type")) {
					type = parameters.optString("type");
					if (type.equals("richurl")) {
						startApplicationByRichUrl(nAppid, parameters.optString("richurl"));
						return true;
					} else if (type.equals("arguments")) {
						startApplicationByArguments(nAppid, parameters.optString("arguments"));
						return true;
					}
				}
			} else {
				// 数据异常
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 点击流应用
	 *
	 * @param nAppid
	 */

	public void pointStreamApp(String nAppid) {

		boolean bUseDebugLog = BaseInfo.useStreamAppStatistic(that);
		if (bUseDebugLog) {
			if (!TestUtil.PointTime.hasPointTime(TestUtil.STREAM_APP_POINT)) {
				TestUtil.PointTime.createPointTime(TestUtil.STREAM_APP_POINT, 7);
			}
			boolean installed = TestUtil.PointTime.hasStreamAppStatus(that, nAppid,
					"download_completed");

			if (!installed) {
				if (!TestUtil.PointTime.hasPointTime("stream_app_cache_pages")) {
					TestUtil.PointTime.createPointTime("stream_app_cache_pages", 3);
				}
				TestUtil.PointTime.getPointTime("stream_app_cache_pages")
						.point(0, System.currentTimeMillis());

				if (!TestUtil.PointTime.hasPointTime("stream_app_start_times_activate")) {
					TestUtil.PointTime.createPointTime("stream_app_start_times_activate", 1);
				}
				TestUtil.PointTime.getPointTime("stream_app_start_times_activate")
						.point(0, System.currentTimeMillis());

				if (!TestUtil.PointTime.hasPointTime("stream_app_completed")) {
					TestUtil.PointTime.createPointTime("stream_app_completed", 3);
				}
				TestUtil.PointTime.getPointTime("stream_app_completed").point(0, System.currentTimeMillis());
				String startTimes = TestUtil.PointTime.getData(that, nAppid, "stream_app_start_times");
				int times = 1;
				if (!TextUtils.isEmpty(startTimes)) {
					try {
						times = Integer.parseInt(startTimes);
						times++;
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				TestUtil.PointTime.saveData(that, nAppid, "stream_app_start_times", "" + times);
			} else {
				// 已经激活
				String startTimes = TestUtil.PointTime.getData(that, nAppid, "stream_app_start_times");
				int times = 1;
				if (!TextUtils.isEmpty(startTimes)) {
					try {
						times = Integer.parseInt(startTimes);
						times++;
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					TestUtil.PointTime.saveData(that, nAppid, "stream_app_start_times", "" + times);
				}
			}
		}
	}

	/**
	 * With no pending smart-update flag, the app launches and its runtimes value increases. With a
	 * pending flag and a finished package, implementUpdate runs and then the app launches. With a
	 * pending flag and no package: if no service operator exists yet, one is bound with autoStart
	 * and the method returns true; if it exists, an app whose status is not 1 is removed and
	 * downloaded again, while status 1 launches directly. The launch goes through
	 * startFirstWebappNoSplash when __start_first_web__ is set, and through startStreamApp
	 * otherwise.
	 */
	private boolean startAppWithUpdateCheck(String nAppid, String strFirstWeb) {
		boolean reDown = false;
		Intent intent = that.getIntent();
		boolean bStartFirstWeb = intent.getBooleanExtra("__start_first_web__", false);
		AppInfo appInfo = mStreamAppManager.getAppAllByAppid(nAppid);
		SharedPreferences pdrSp = PlatformUtil.getOrCreateBundle("pdr");
		// 如果存在需要更新状态的标记
		if (!TextUtils.isEmpty(pdrSp.getString(nAppid + "_smart_update_need_update", null))) {
			if (pdrSp.getBoolean(nAppid + "_smart_update_packge_success", false)) {
				Logger.i("update", "存在需要更新状态标记 更新包下载完成");
				// The downloaded update is applied before the app starts, so the launch runs the
				// new package.
				AppStreamUpdateManager.implementUpdate(nAppid);
				if (bStartFirstWeb) {
					mStreamAppManager.startFirstWebappNoSplash(nAppid, strFirstWeb);
				} else {
					mStreamAppManager.startStreamApp(nAppid, false);
				}
				if (appInfo != null) {
					appInfo.runtimes = appInfo.runtimes + 1;
				}
			} else {
				Logger.i("update", "存在需要更新状态标记 更新包没有下载完成");
				// 是否显示启动页；仅在应用已下载完成时直接启动
				boolean needSplash = true;
				if (mServiceOperator == null) {
					// 服务未启动，启动下载服务
					mServiceOperator = new DownloadServiceOperator();
					if (nAppid != null) {
						StreamAppManager.lastStartedAppId = nAppid;
						mServiceOperator.appId = nAppid;
						mServiceOperator.autoStart = true;
					}
					Intent serviceIntent = new Intent(that, DCloudAdapterUtil.getDownloadServiceClass());
					startService(serviceIntent);
					bindService(serviceIntent, mServiceOperator, 0);
					mServiceOperator.attach(this);
					reDown = true;
				} else {
					// Any status other than 1 is treated as an incomplete app: its running
					// download is cancelled, InstallState is set to 2, the installed copy is
					// removed through the path returned by the rename, and a fresh download
					// starts.
					int state = AppStreamUtils.checkAppStatus(nAppid);
					if (state != 1) {
						// 如果应用没下载完
						Logger.i("update", "流应用没有下载完成，需删除之前的应用，重新下载");
						mServiceOperator.cancelDownload(nAppid);
						if (appInfo != null) {
							appInfo.InstallState = 2;
						}
						String renamePath = mStreamAppManager.renameInstalledApplication(nAppid);
						AppStreamUtils.removeInstalledApplication(renamePath);
						mServiceOperator.startDownload(nAppid);
					} else {
						needSplash = false;
					}
				}
				if (bStartFirstWeb) {
					mStreamAppManager.startFirstWebappNoSplash(nAppid, strFirstWeb);
				} else {
					if (needSplash) {
						showSplashPage(nAppid);
					} else {
						mStreamAppManager.startStreamApp(nAppid, false);
					}
				}
			}
		} else {
			if (bStartFirstWeb) {
				mStreamAppManager.startFirstWebappNoSplash(nAppid, strFirstWeb);
			} else {
				mStreamAppManager.startStreamApp(nAppid, false);
			}
			if (appInfo != null) {
				appInfo.runtimes = appInfo.runtimes + 1;
			}
		}
		// The need_update flag is cleared on every path, so a pending update is handled at most
		// once; the package-success flag is left unchanged.
		PlatformUtil.removeBundleData("pdr", nAppid + "_smart_update_need_update");
		return reDown;
	}

	/**
	 * Does nothing until the download service operator has been created.
	 */
	public void removeDownloadAppTaskByID(String appId) {
		if (mServiceOperator != null) {
			mServiceOperator.cancelDownload(appId);
		}
	}

	/**
	 * Returns true when the caller may go on starting the app, and false when a dialog has taken
	 * over. If an installed app's release/test state differs from bUseTest, a confirm dialog
	 * appears. Its positive button deletes the installed app and switches, re-entering
	 * initMainActivity with isUpdateTest true. Its negative button keeps the installed build.
	 * Example: installed as a release build with bUseTest true, the dialog offers to switch to the
	 * test build.
	 */
	public boolean checkStreamApp(boolean bUseTest, String nAppid, final Intent intent, final boolean bStartMain) {
		boolean bInstalled = StreamAppHelper.isLocalApp(nAppid);
		if (bInstalled) {
			AppInfo appInfo = mStreamAppManager.getAppAllByAppid(nAppid);
			String name = (appInfo != null ? appInfo.name : "");
			boolean isInstalledTestVersion = BaseInfo.checkAppIsTest(nAppid);
			if ((isInstalledTestVersion && bUseTest == false) || (isInstalledTestVersion == false && bUseTest)) {
				// The prompt marker is cleared first; both dialog buttons write "popped" back
				// before continuing.
				PlatformUtil.removeBundleData("pdr", "test_runing" + nAppid);

				final String appId = nAppid;
				final String appName = name;
				final boolean useTest = bUseTest;
				AlertDialog.Builder buider = DialogUtil.initDialogTheme(that);
				buider.setMessage(isInstalledTestVersion ? "当前使用测试版，是否切换到正式版？"
						: "当前使用正式版，是否切换到测试版（应用未经审核，可能存在安全隐患）？");

				buider.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int which) {
						// The deletion goes through sInstance's context and manager, which is the
						// current activity instance assigned in onCreate_StreamApp.
						AppStreamUtils.deleteAppStream(sInstance, sInstance.that,
								sInstance.mStreamAppManager, appId, appName, true);
						// 移除运行时标记
						BaseInfo.sAppIsTests.remove(appId);
						PlatformUtil.setBundleData("pdr", "test_runing" + appId,
								"popped");
						if (useTest) {
							// 创建测试文件夹
							BaseInfo.createAppTestFile(appId);
							BaseInfo.sAppIsTests.put(appId, "__am=t");
						}

						// With no intent, or when bStartMain is false, the start continues through
						// startApplicationUnStoreup(String, Intent) instead of initMainActivity.
						if (bStartMain && intent != null) {
							initMainActivity(intent, appId, true);
						} else {
							startApplicationUnStoreup(appId, intent);
						}

					}
				});
				buider.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int which) {
						// 取消，则原样启动正式版或者测试版
						PlatformUtil.setBundleData("pdr", "test_runing" + appId,
								"popped");
						if (isInstalledTestVersion) {
							// 创建测试文件夹
							BaseInfo.createAppTestFile(appId);
							BaseInfo.sAppIsTests.put(appId, "__am=t");
						}
						if (bStartMain && intent != null) {
							initMainActivity(intent, appId, false);
						} else {
							startApplicationUnStoreup(appId, intent);
						}

					}
				});
				Dialog dialog = buider.create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				return false;
			}
		}
		// 如果是测试版
		if (bUseTest) {
			// 创建测试文件夹
			BaseInfo.createAppTestFile(nAppid);
			BaseInfo.sAppIsTests.put(nAppid, "__am=t");
			// 每次提示一次测试应用提示
			String isrunning = PlatformUtil.getBundleData("pdr", "test_runing" + nAppid);
			// The test-build warning appears only when no marker is stored for the app and the app
			// is not installed; an installed test build continues without a prompt.
			if (TextUtils.isEmpty(isrunning) && !bInstalled) {
				showTestDialog(nAppid, intent, bStartMain);
				return false;
			}
		}

		// A caller that passes a null intent gets true without initMainActivity being run, and
		// then starts the app itself.
		if (bStartMain && intent != null) {
			initMainActivity(intent, nAppid, false);
		}
		return true;
	}

	/**
	 * Shows a warning with a trust checkbox. Cancel finishes the activity, but only when an intent
	 * was passed. OK stores the "popped" marker, or "__am=t" when the box is checked, and then
	 * continues the start in the same way as checkStreamApp.
	 */
	public void showTestDialog(final String appId, final Intent intent, final boolean bStartMain) {
		final AlertDialog buider = DialogUtil.initDialogTheme(that).create();
		buider.setCanceledOnTouchOutside(false);
		final CheckBox cb = new CheckBox(that);
		cb.setText("信任此应用，不再提示");
		cb.setTextColor(Color.RED);
		buider.setMessage("当前应用为开发者测试版本，未经审核，可能存在安全隐患");
		buider.setView(cb, StreamAppHelper.dipToPx(that, 20), 0, 0, 0);

		DialogInterface.OnClickListener dl = new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialogInterface, int which) {
				if (which == AlertDialog.BUTTON_NEGATIVE) {
					buider.cancel();
					buider.dismiss();
					if (intent != null) {
						finish();
					}
				} else if (which == AlertDialog.BUTTON_NEUTRAL) {
				} else if (which == AlertDialog.BUTTON_POSITIVE) {

					PlatformUtil.setBundleData("pdr", "test_runing" + appId,
							"popped");
					// Both marker values are non-empty, so either one stops the prompt from
					// appearing on later launches, through the emptiness check in checkStreamApp.
					if (cb.isChecked()) {
						PlatformUtil.setBundleData("pdr", "test_runing" + appId,
								"__am=t");
					}
					if (bStartMain && intent != null) {
						initMainActivity(intent, appId, false);
					} else {
						startApplicationUnStoreup(appId, intent);
					}
					buider.dismiss();

				}
			}
		};
		buider.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(android.R.string.cancel), dl);
		buider.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(android.R.string.ok), dl);
		buider.show();
	}

	/**
	 * The null intent means checkStreamApp skips initMainActivity; the app starts here only when
	 * no dialog was shown.
	 */
	public void startApplicationUnStoreup(String nAppid, boolean bUseTest) {
		if (checkStreamApp(bUseTest, nAppid, null, true)) {
			startApplicationUnStoreup(nAppid);
		}
	}

	/**
	 * Shared start path: it reports the start, marks test builds and records lastStartedAppId. An
	 * app present on disk but unknown to the manager is found by scanning the apps directory and
	 * then started. An unknown app gets a splash page and a download. A known app that is not
	 * local gets InstallState 2 and a download. A local app gets InstallState 3 and goes through
	 * startAppWithUpdateCheck.
	 */
	public void startApplicationUnStoreup(String nAppid) {
		reportStartupStat(that, nAppid);
		if (BaseInfo.checkAppIsTest(nAppid)) {
			BaseInfo.sAppIsTests.put(nAppid, "__am=t");
		}
		boolean bInstalled = StreamAppHelper.isLocalApp(nAppid);
		StreamAppManager.lastStartedAppId = nAppid;
		AppInfo appInfo = mStreamAppManager.getAppAllByAppid(nAppid);
		if (bInstalled && appInfo == null) {
			// 本地启动并加入mystreams中
			String strSdPath = DeviceInfo.sBaseFsRootPath + "apps/";
			mStreamAppManager.checkSDStreamapps(strSdPath);
			mStreamAppManager.startStreamApp(nAppid, false);
			return;
		}
		if (appInfo == null) {
			showSplashPage(nAppid);
			// 加入myStreams中
			mServiceOperator.startDownload(nAppid);
		} else {
			appInfo.lastStartTime = System.currentTimeMillis();
			pointStreamApp(nAppid);
			if (!bInstalled) {
				Log.d("download_manager", "stream_act startApplicationUnStoreup nAppid=" + nAppid);
				TestUtil.record(TestUtil.START_STREAM_APP, "stream_act startApplicationUnStoreup " + nAppid);
				showSplashPage(nAppid);
				appInfo.InstallState = 2;
				mServiceOperator.startDownload(nAppid);
			} else {
				appInfo.InstallState = 3;
				startAppWithUpdateCheck(nAppid, null);
			}
		}
	}

	/**
	 * 启动应用并停留在指定webapp页面
	 * 
	 * @param nAppid
	 */
	public void startApplicationUnStoreup(String nAppid, String url) {
		if (!TextUtils.isEmpty(url)) {
			getIntent().putExtra("url", url);
		}
		reportStartupStat(that, nAppid);
		if (BaseInfo.checkAppIsTest(nAppid)) {
			BaseInfo.sAppIsTests.put(nAppid, "__am=t");
		}
		boolean bInstalled = StreamAppHelper.isLocalApp(nAppid);
		StreamAppManager.lastStartedAppId = nAppid;
		AppInfo appInfo = mStreamAppManager.getAppAllByAppid(nAppid);
		if (bInstalled && appInfo == null) {
			// 本地启动并加入mystreams中
			String strSdPath = DeviceInfo.sBaseFsRootPath + "apps/";
			mStreamAppManager.checkSDStreamapps(strSdPath);
			mStreamAppManager.startStreamApp(nAppid, false);
			return;
		}
		if (appInfo == null) {
			showSplashPage(nAppid);
			// 加入myStreams中
			if (mServiceOperator != null) {
				mServiceOperator.startDownload(nAppid);
			}
		} else {
			appInfo.lastStartTime = System.currentTimeMillis();
			pointStreamApp(nAppid);
			if (!bInstalled) {
				Log.d("download_manager", "stream_act startApplicationUnStoreup nAppid=" + nAppid);
				TestUtil.record(TestUtil.START_STREAM_APP, "stream_act startApplicationUnStoreup " + nAppid);
				showSplashPage(nAppid);
				appInfo.InstallState = 2;
				mServiceOperator.startDownload(nAppid);
			} else {
				appInfo.InstallState = 3;
				startAppWithUpdateCheck(nAppid, null);
			}
		}
	}

	/**
	 * Stores richurl as direct_page and sets __start_first_web__. Unlike the base start path, in
	 * single-app mode it finishes after a direct local start, and after a launch that began no
	 * download. With __start_from__ 6 it moves the task to the back instead.
	 */
	public void startApplicationByRichUrl(String nAppid, String url) {
		if (!TextUtils.isEmpty(url)) {
			getIntent().putExtra("direct_page", url);
			getIntent().putExtra("__start_first_web__", true);
		}
		reportStartupStat(that, nAppid);
		if (BaseInfo.checkAppIsTest(nAppid)) {
			BaseInfo.sAppIsTests.put(nAppid, "__am=t");
		}
		boolean bInstalled = StreamAppHelper.isLocalApp(nAppid);
		StreamAppManager.lastStartedAppId = nAppid;
		AppInfo appInfo = mStreamAppManager.getAppAllByAppid(nAppid);
		if (bInstalled && appInfo == null) {
			// 本地启动并加入mystreams中
			String strSdPath = DeviceInfo.sBaseFsRootPath + "apps/";
			mStreamAppManager.checkSDStreamapps(strSdPath);
			mStreamAppManager.startStreamApp(nAppid, false);
			if (!bHasAppList) {
				finish();
			}
			return;
		}
		if (appInfo == null) {
			showSplashPage(nAppid);
			// 加入myStreams中
			if (mServiceOperator != null) {
				mServiceOperator.startDownload(nAppid);
			}
		} else {
			appInfo.lastStartTime = System.currentTimeMillis();
			pointStreamApp(nAppid);
			if (!bInstalled) {
				Log.d("download_manager", "stream_act startApplicationUnStoreup nAppid=" + nAppid);
				TestUtil.record(TestUtil.START_STREAM_APP, "stream_act startApplicationUnStoreup " + nAppid);
				showSplashPage(nAppid);
				appInfo.InstallState = 2;
				mServiceOperator.startDownload(nAppid);
			} else {
				appInfo.InstallState = 3;
				if (!startAppWithUpdateCheck(nAppid, null) && !bHasAppList) {
					finish();
				} else {
					int startFrom = getIntent().getIntExtra("__start_from__", -1);
					if (6 == startFrom) {
						moveTaskToBack(false);
						overridePendingTransition(0, 0);
					}
				}
			}
		}
	}

	/**
	 * Carries the arguments string to the app as the __extras__ extra; otherwise it behaves like
	 * startApplicationByRichUrl.
	 */
	public void startApplicationByArguments(String nAppid, String args) {
		if (!TextUtils.isEmpty(args)) {
			getIntent().putExtra("__extras__", args);
		}
		reportStartupStat(that, nAppid);
		if (BaseInfo.checkAppIsTest(nAppid)) {
			BaseInfo.sAppIsTests.put(nAppid, "__am=t");
		}
		boolean bInstalled = StreamAppHelper.isLocalApp(nAppid);
		StreamAppManager.lastStartedAppId = nAppid;
		AppInfo appInfo = mStreamAppManager.getAppAllByAppid(nAppid);
		if (bInstalled && appInfo == null) {
			// 本地启动并加入mystreams中
			String strSdPath = DeviceInfo.sBaseFsRootPath + "apps/";
			mStreamAppManager.checkSDStreamapps(strSdPath);
			mStreamAppManager.startStreamApp(nAppid, false);
			if (!bHasAppList) {
				finish();
			}
			return;
		}
		if (appInfo == null) {
			showSplashPage(nAppid);
			// 加入myStreams中
			if (mServiceOperator != null) {
				mServiceOperator.startDownload(nAppid);
			}
		} else {
			appInfo.lastStartTime = System.currentTimeMillis();
			pointStreamApp(nAppid);
			if (!bInstalled) {
				Log.d("download_manager", "stream_act startApplicationUnStoreup nAppid=" + nAppid);
				TestUtil.record(TestUtil.START_STREAM_APP, "stream_act startApplicationUnStoreup " + nAppid);
				showSplashPage(nAppid);
				appInfo.InstallState = 2;
				mServiceOperator.startDownload(nAppid);
			} else {
				appInfo.InstallState = 3;
				if (!startAppWithUpdateCheck(nAppid, null) && !bHasAppList) {
					finish();
				} else {
					int startFrom = getIntent().getIntExtra("__start_from__", -1);
					if (6 == startFrom) {
						moveTaskToBack(false);
						overridePendingTransition(0, 0);
					}
				}
			}
		}
	}

	/**
	 * Copies the data and extras of the scheme intent onto this activity's intent before the start
	 * path reads them.
	 */
	public void startApplicationScheme(String nAppid, Intent schemeIntent) {
		if (schemeIntent != null) {
			getIntent().setData(schemeIntent.getData());
			if (schemeIntent.getExtras() != null) {
				getIntent().putExtras(schemeIntent.getExtras());
			}
		}
		reportStartupStat(that, nAppid);
		if (BaseInfo.checkAppIsTest(nAppid)) {
			BaseInfo.sAppIsTests.put(nAppid, "__am=t");
		}
		boolean bInstalled = StreamAppHelper.isLocalApp(nAppid);
		StreamAppManager.lastStartedAppId = nAppid;
		AppInfo appInfo = mStreamAppManager.getAppAllByAppid(nAppid);
		if (bInstalled && appInfo == null) {
			// 本地启动并加入mystreams中
			String strSdPath = DeviceInfo.sBaseFsRootPath + "apps/";
			mStreamAppManager.checkSDStreamapps(strSdPath);
			mStreamAppManager.startStreamApp(nAppid, false);
			if (!bHasAppList) {
				finish();
			}
			return;
		}
		if (appInfo == null) {
			showSplashPage(nAppid);
			// 加入myStreams中
			if (mServiceOperator != null) {
				mServiceOperator.startDownload(nAppid);
			}
		} else {
			appInfo.lastStartTime = System.currentTimeMillis();
			pointStreamApp(nAppid);
			if (!bInstalled) {
				Log.d("download_manager", "stream_act startApplicationUnStoreup nAppid=" + nAppid);
				TestUtil.record(TestUtil.START_STREAM_APP, "stream_act startApplicationUnStoreup " + nAppid);
				showSplashPage(nAppid);
				appInfo.InstallState = 2;
				mServiceOperator.startDownload(nAppid);
			} else {
				appInfo.InstallState = 3;
				if (!startAppWithUpdateCheck(nAppid, null) && !bHasAppList) {
					finish();
				} else {
					int startFrom = getIntent().getIntExtra("__start_from__", -1);
					if (6 == startFrom) {
						moveTaskToBack(false);
						overridePendingTransition(0, 0);
					}
				}
			}
		}
	}

	/**
	 * Merges every extra of the given intent into the current one; the finish behaviour matches
	 * startApplicationUnStoreup(String), not the rich-URL variants.
	 */
	public void startApplicationUnStoreupT(String nAppid, Intent intent) {
		if (intent != null) {
			getIntent().putExtras(intent);
		}
		reportStartupStat(that, nAppid);
		// 设定是否测试版本
		if (BaseInfo.checkAppIsTest(nAppid)) {
			BaseInfo.sAppIsTests.put(nAppid, "__am=t");
		}
		boolean bInstalled = StreamAppHelper.isLocalApp(nAppid);
		StreamAppManager.lastStartedAppId = nAppid;
		AppInfo appInfo = mStreamAppManager.getAppAllByAppid(nAppid);
		if (bInstalled && appInfo == null) {
			// 本地启动并加入mystreams中
			String strSdPath = DeviceInfo.sBaseFsRootPath + "apps/";
			mStreamAppManager.checkSDStreamapps(strSdPath);
			mStreamAppManager.startStreamApp(nAppid, false);
			return;
		}
		if (appInfo == null) {
			showSplashPage(nAppid);
			// 加入myStreams中
			if (mServiceOperator != null) {
				mServiceOperator.startDownload(nAppid);
			}
		} else {
			appInfo.lastStartTime = System.currentTimeMillis();
			pointStreamApp(nAppid);
			if (!bInstalled) {
				Log.d("download_manager", "stream_act startApplicationUnStoreup nAppid=" + nAppid);
				TestUtil.record(TestUtil.START_STREAM_APP, "stream_act startApplicationUnStoreup " + nAppid);
				showSplashPage(nAppid);
				appInfo.InstallState = 2;
				mServiceOperator.startDownload(nAppid);
			} else {
				appInfo.InstallState = 3;
				startAppWithUpdateCheck(nAppid, null);
			}
		}
	}
	
	/**
	 * Continuation used after the dialogs. It sends no startup report and reads the first-web
	 * flags from the given intent. A known app launches through startAppWithUpdateCheck only when
	 * InstallState is 3 and its files are local; in any other state it is shown and downloaded
	 * again, with InstallState set to 2.
	 */
	public void startApplicationUnStoreup(String nAppid, Intent intent) {
		if (TextUtils.isEmpty(nAppid)) {
			return;
		}
		if (BaseInfo.checkAppIsTest(nAppid)) {
			BaseInfo.sAppIsTests.put(nAppid, "__am=t");
		}
		boolean bStartFirstWeb = false;
		String strFirstWebUrl = null;
		if (intent != null) {
			bStartFirstWeb = intent.getBooleanExtra("__start_first_web__", false);
			strFirstWebUrl = intent.getStringExtra("__first_web_url__");
		}
		StreamAppManager.lastStartedAppId = nAppid;
		boolean bInstalled = StreamAppHelper.isLocalApp(nAppid);
		AppInfo appInfo = mStreamAppManager.getAppAllByAppid(nAppid);
		if (appInfo == null) {
			if (bStartFirstWeb) {
				mStreamAppManager.startFirstWebappNoSplash(nAppid, strFirstWebUrl);
			} else {			
			    showSplashPage(nAppid);			
			}
			// 加入myStreams中
			mServiceOperator.startDownload(nAppid);
		} else {
			appInfo.lastStartTime = System.currentTimeMillis();
			pointStreamApp(nAppid);
			if (appInfo.InstallState == 3 && bInstalled) {
				startAppWithUpdateCheck(nAppid, strFirstWebUrl);
			} else {
				Log.d("download_manager", "stream_act startApplicationUnStoreup nAppid=" + nAppid);
				TestUtil.record(TestUtil.START_STREAM_APP, "stream_act startApplicationUnStoreup " + nAppid);
				if (bStartFirstWeb) {
					mStreamAppManager.startFirstWebappNoSplash(nAppid, strFirstWebUrl);
				} else {
				    showSplashPage(nAppid);
				}
				appInfo.InstallState = 2;
				mServiceOperator.startDownload(nAppid);
			}
		}
	}

	/**
	 * Clears exec_new_intent. In single-app mode it saves the app info (stream-app builds) or
	 * registers push, and then finishes. With a list, it waits 200 ms, saves the info and, when
	 * this was the last started app launched with __start_from__ 6, removes that extra so the task
	 * moves to the back only once.
	 */
	public void downloadApplicationSucceed(final String appId) {
		Log.i("StreamAppDebug", "AppDownLoad Sucess " + appId);
		StreamAppHelper.log("AppDownLoad Sucess id:" + appId);
		that.getIntent().putExtra("exec_new_intent", false);
		if (!bHasAppList) {
			StreamAppHelper.log("Start App no applist:" + appId);
			if (BaseInfo.isStreamApp(that)) {
				// 保存APP信息
				StreamAppManager.getInstance().saveAppInfo(appId);
			} else {
				// 注册推送
				mStreamAppManager.registerPush(appId);
			}
			finish();
		} else {
			// Posted on mHandler, so onDestroy's removeCallbacksAndMessages cancels it if the
			// activity ends within the 200 ms delay.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					StreamAppHelper.log("Start App has applist:" + appId);
					boolean islast = false;
					if (StreamAppManager.lastStartedAppId != null
							&& StreamAppManager.lastStartedAppId.equals(appId)) {
						islast = true;
					}
					StreamAppManager.getInstance().saveAppInfo(appId);
					// 最后启动的快捷方式启动的应用下载完成后在这里恢复任务栈到后台
					if (islast) {
						int startFrom = getIntent().getIntExtra("__start_from__", -1);
						if (6 == startFrom) {
							getIntent().removeExtra("__start_from__");
							moveTaskToBack(false);
							overridePendingTransition(0, 0);
						}
					}
				}
			}, 200);
		}
		Log.v("StreamApp", "Start APP Byid:" + appId);
	}

	public void downloadApplicationFailed(final String name, final String nAppid) {
		StreamAppHelper.log("downloadApplicationFailed");
		try {
			// The point data uses code 4 and a package-name suffix taken from DeviceInfo, or from
			// AndroidResources when that is null.
			mServiceOperator.getRemoteService().commitPointData(nAppid, null, null, 4,
					"&pn=" + (DeviceInfo.sPackageName == null ? AndroidResources.packageName : DeviceInfo.sPackageName), "");
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// The failure broadcast is restricted to this package and carries the appid and display
		// name.
		Intent intent = new Intent("ACTION_APP_DOWNLOAD_FAILED");
		intent.setPackage(getPackageName());
		intent.putExtra("appid", nAppid);
		intent.putExtra("__name__", name);
		this.sendBroadcast(intent);
	}

	protected void onNewIntent_Super(Intent intent) {

	}

	protected void onNewIntent_StreamApp(Intent intent) {
		StreamAppHelper.log("onNewIntent-- ");
		// setIntent runs before initAppId so that helpers reading getIntent(), such as
		// reportStartupStat, startAppWithUpdateCheck and StartRulesUrlWebapp, see the new intent.
		setIntent(intent);
		initAppId(intent);

	}

	public void onNewIntentImpl(Intent intent) {
		onNewIntent_StreamApp(intent);
		super.onNewIntentImpl(intent);
	}

	/**
	 * For each entry with an appid, it copies sortindex onto the installed app info and passes the
	 * entry to shortInstalldeData, even when no installed info exists. An exception stops the
	 * loop; entries processed before it keep their changes.
	 */
	public void installedFresh(JSONArray array) {

		if (mHandler == null || sInstance == null || array == null) {
			return;
		}
		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);

				String nAppid = o.optString("appid");

				if (!TextUtils.isEmpty(nAppid)) {
					AppInfo appInfo = mStreamAppManager.getAppInstalledByAppid(nAppid);
					if (appInfo != null) {
						appInfo.sortindex = o.optString("sortindex", "");
					}
					mStreamAppManager.shortInstalldeData(nAppid, appInfo);
				}
			}
		} catch (Exception ie) {

		}
	}

	private void showSplashPage(String nAppid) {
		// bHasAppList is passed on so the splash knows whether a list activity stays behind it.
		mStreamAppManager.startStreamappSplash(nAppid, null, null, bHasAppList);
		StreamAppHelper.log("showSplashPage By Appid" + nAppid);
	}

	/**
	 * 关闭被启动的页面,如果是有首页列表，则不关，无首页的情况下，立即关闭这个activity
	 */
	public static void closeSplashPage(boolean bImmediately ) {
		if (sInstance != null && !sInstance.bHasAppList) {
			sInstance.finish();
		}
	}

	public boolean onKeyDown_Super(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	public boolean onKeyDown_StreamApp(int keyCode, KeyEvent event) {
		// In single-app mode, back finishes the activity and the event is still passed on to the
		// base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && !bHasAppList) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return onKeyDown_StreamApp(keyCode, event);
	}

	protected void onDestroy_Super() {
		super.onDestroy();
	}

	/**
	 * The base onDestroy runs first. Then the service operator is released, with errors ignored,
	 * and the manager saves its current app data before being disposed. Finally the mode flag,
	 * sInstance and mLaunchPending return to their initial values.
	 */
	protected void onDestroy_StreamApp() {
		Logger.e("StreamAppLife", "StreamAppMainActivity onDestroy_StreamApp");
		super.onDestroy();
		try {
			if (mServiceOperator != null)
				mServiceOperator.release();
		} catch (Exception e) {
		}
		if (mStreamAppManager != null) {
			mStreamAppManager.saveCurrentAppData();
			mStreamAppManager.dispose();
		}
		bHasAppList = true;
		sInstance = null;
		mLaunchPending = false;
	}

	public void onDestroy() {
		Logger.e("StreamAppLife", "StreamAppMainActivity onDestroy");
			// This check must come before onDestroy_StreamApp, which resets bHasAppList to true.
			if (bHasAppList && mImageLoader != null) {
				mImageLoader.clearMemoryCache();
			}
		onDestroy_StreamApp();
		StreamAppManager.lastStartedAppId = null;
		// 移除所有的消息 并不需要回调了。 或者Activity都销毁了
		if (mHandler != null) {
			// Drops the pending 200 ms download runnable and any queued update results; nulling
			// the handler then lets the weak reference in ListUploadTask clear.
			mHandler.removeCallbacksAndMessages(null);
		}
		mHandler = null;
	}

	public void streamBaseNeedUpdate(final String strUpdateUrl, final int nSerialNum) {

	}

	/**
	 * Returns null until the download service operator exists.
	 */
	public String getIconUrl(String appId) {
		if (mServiceOperator != null) {
			return mServiceOperator.queryIconUrl(appId);
		}
		return null;
	}

	/**
	 * A pending record_run_short_cut appid that is installed and has an icon URL gets a desktop
	 * shortcut. The icon is loaded synchronously and the shortcut targets this class, or the list
	 * activity when a BaseInfo check applies. The record is removed only after the shortcut is
	 * created. The clipboard is checked only when no record is pending and a list is hosted.
	 */
	public void onResume() {
		super.onResume();
		SharedPreferences settingSp = PlatformUtil.getOrCreateBundle("pdr");
		final String nAppid = settingSp.getString("record_run_short_cut", "");
		if (!TextUtils.isEmpty(nAppid) && mStreamAppManager != null) {
			AppInfo dcloudAppInfo = mStreamAppManager.getAppInstalledByAppid(nAppid);
			if (dcloudAppInfo != null) {
				String iconUrl = DataInterface.getIconImageUrl(nAppid, StreamAppHelper.getAppBaseUrl(that));
				if (!TextUtils.isEmpty(iconUrl) && (mImageLoader != null)) {
					Bitmap iconDl = mImageLoader.loadImageSync(iconUrl);
					String fullName = this.getClass().getName();
					if (BaseInfo.isForQihooHelper(that)) {
						fullName = "io.dcloud.appstream.StreamAppListFakeActivity";
					}
					ShortCutUtil.createShortcutToDeskTop(that, nAppid, dcloudAppInfo.name, iconDl,
							fullName, null, false);
					settingSp.edit().remove("record_run_short_cut").commit();
					ShortCutUtil.runShortCutToast(that);
				}
			}
		}
		if(TextUtils.isEmpty(nAppid) && bHasAppList){
			checkClipBoard(true);
		}
	}

	/**
	 * 判断剪切板是否有流口令并启动
	 * 
	 * @param isRequceUaer
	 */
	public void checkClipBoard(boolean isRequceUaer) {
		final ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		if (clip != null) {
			final ClipData clipData = clip.getPrimaryClip();
			if (clipData == null || clipData.getItemCount() <= 0) {
				return;
			}
			// 将剪切板的内容转成字符串
			CharSequence cs = clipData.getItemAt(0).coerceToText(that);
			if (!TextUtils.isEmpty(cs) && cs.toString().startsWith("streamapp://") && !mClipDialogShowing) {
				// 是流口令
				final String appid = StreamAppHelper.parseSchemeAppId(cs.toString());
				if( TextUtils.isEmpty(appid)){
					return;
				}
				clip.setPrimaryClip(ClipData.newPlainText(null, ""));
				if(isRequceUaer){
					final AlertDialog dialog = new AlertDialog.Builder(that).create();
					dialog.setTitle("提示");
					dialog.setCanceledOnTouchOutside(false);
					dialog.setMessage("检测到剪贴板里有流应用口令，是否打开？");
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// Resetting the flag on dismiss lets a later resume offer a new
							// clipboard token.
							mClipDialogShowing = false;
						}
					});
					DialogInterface.OnClickListener dl = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							if (which == AlertDialog.BUTTON_NEGATIVE) {
								// 取消
							} else if (which == AlertDialog.BUTTON_NEUTRAL) {
							} else if (which == AlertDialog.BUTTON_POSITIVE) {
								// The confirmed launch is sent through MessageHandler. It records
								// the appid under streamAppCommandKey and then runs
								// startApplicationUnStoreup.
								MessageHandler.sendMessage(new MessageHandler.IMessages() {
									@Override
									public void execute(Object arg) {
										StreamAppManager.recordSpecialApp(StreamAppManager.streamAppCommandKey,
												appid);
										startApplicationUnStoreup(appid);
									}
								}, null);
							}
							dialog.dismiss();
						}
					};
					dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							// Returning false after dismissing lets the back key still reach the
							// dialog's default handling.
							if(keyCode == KeyEvent.KEYCODE_BACK){
								dialog.dismiss();
							}
							return false;
						}
					});
					// The cancel label is set on the neutral button; the listener acts only on
					// positive and dismisses the dialog for every button.
					dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "取消", dl);
					dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", dl);
					dialog.show();
				}
			}
		}
	}

	boolean mLaunchPending = false;
	boolean mClipDialogShowing = false;

	/**
	 * 获取intent中的appid
	 * 
	 * @param intent
	 * @return
	 */
	private String getAppIdFromIntent(Intent intent) {
		String appId = null;
		if (intent != null) {
			if (intent.hasExtra("appid")) {
				appId = intent.getStringExtra("appid");
				if (!TextUtils.isEmpty(appId)) {
					return appId;
				}
			}
			// 快捷方式启动
			boolean bFromShortCutStart = intent.getBooleanExtra("from_short_cut_start", false);
			if (bFromShortCutStart && intent.hasExtra("short_cut_appid")) {
				appId = intent.getStringExtra("short_cut_appid");
				if (!TextUtils.isEmpty(appId)) {
					return appId;
				}
			}
			// 通过点击链接启动
			if (intent.getData() != null) {
				appId = StreamAppHelper.parseAppIdFromData(intent);
				if (!TextUtils.isEmpty(appId)) {
					return appId;
				}
			}
		}
		return appId;
	}

	/**
	 * 请求流应用更新，是否存在新应用
	 */
	protected void requestWap2AppsUpdateData() {
		if (!BaseInfo.isStreamApp(that)) {
			return;
		}
		// 启动时已指定appid则不请求更新列表
		String strAppid = getAppIdFromIntent(getIntent());
		if (TextUtils.isEmpty(strAppid)) {
			ThreadPool.self().addThreadTask(new ListUploadTask(that, mHandler));
		}
	}

	/**
	 * Keeps only the application context and a weak handler reference, so a queued task does not
	 * hold the activity or its handler alive.
	 */
	static class ListUploadTask implements Runnable {

		private Context mAppContext = null;
		private WeakReference<Handler> mHandlerRef = null;

		public ListUploadTask(Context ctx, Handler handler) {
			mAppContext = ctx.getApplicationContext();
			mHandlerRef = new WeakReference<Handler>(handler);
		}

		/**
		 * Builds the two app groups and sends a separate request for each non-empty group: the
		 * first tagged __am=r, the second __am=t. Example query: ?apps=<url-encoded JSON
		 * array>&plus_version=2.0&width=1080&height=1920&tv=<template>&__am=r. A missing version
		 * name is concatenated as the text "null".
		 */
		public void run() {
			int nWidth = mAppContext.getResources().getDisplayMetrics().widthPixels;
			int nHeight = mAppContext.getResources().getDisplayMetrics().heightPixels;
			String baseTemplate = AppStreamUtils.getBaseTemplate();
			String plusVersion;
			try {
				plusVersion = mAppContext.getPackageManager().getPackageInfo(mAppContext.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				plusVersion = null;
			}
			Pair<String, String> pairAppArray = buildAppListPair();
			if (pairAppArray == null) {
				return;
			}
			String appSignArray = pairAppArray.first;
			if (!TextUtils.isEmpty(appSignArray) && !"[]".equals(appSignArray)) {
				String url = "";
				try {
					url = "?apps=" + URLEncoder.encode(appSignArray, "utf-8") + "&plus_version=" + plusVersion
							+ "&width=" + nWidth + "&height=" + nHeight + "&tv=" + baseTemplate + "&__am=r";
					uploadAppList(url);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			appSignArray = pairAppArray.second;
			if (!TextUtils.isEmpty(appSignArray) && !"[]".equals(appSignArray)) {
				String url = "";
				try {
					url = "?apps=" + URLEncoder.encode(appSignArray, "utf-8") + "&plus_version=" + plusVersion
							+ "&width=" + nWidth + "&height=" + nHeight + "&tv=" + baseTemplate + "&__am=t";
					uploadAppList(url);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Fetches the check/update/list/v2 endpoint and decodes the bytes with the platform
		 * default charset. An empty reply or a failed parse stops here; a result is posted only
		 * while the handler is still alive.
		 */
		private void uploadAppList(String url) {
			if (TextUtils.isEmpty(url)) {
				return;
			}
			byte[] data = NetTool.httpGet(StringConst.STREAMAPP_KEY_BASESERVICEURL() + "check/update/list/v2" + url);
			if (data == null || data.length <= 0) {
				return;
			}
			String appListUpdateData = new String(data);
			if (TextUtils.isEmpty(appListUpdateData)) {
				return;
			}
			AppUpdateResult updateResult = AppUpdateResult.parse(appListUpdateData);
			if (updateResult != null && mHandlerRef.get() != null) {
				Message msg = Message.obtain();
				msg.obj = updateResult;
				msg.what = REQUEST_WAP2APPS_UPDATE_SUCCESS;
				mHandlerRef.get().sendMessage(msg);
			}
		}

		/**
		 * Scans each entry of the apps directory and returns one JSON array per group, or null
		 * when the directory is missing or both arrays are empty. A wap2app manifest produces an
		 * entry holding appid, version name and lre, where lre is 1 when handleEncryption returned
		 * text. A sitemap version adds "sv", and creates an entry without an appid when the
		 * manifest gave none.
		 */
		private Pair<String, String> buildAppListPair() {
			InputStream resSiteMap;
			File file = new File(BaseInfo.sBaseFsAppsPath);
			if (!file.exists()) {
				return null;
			}
			JSONArray trueArray = new JSONArray();
			JSONArray falseArray = new JSONArray();
			resSiteMap = null;
			String[] arrayName = file.list();
			for (String fileName : arrayName) {
				JSONObject jsonObject = null;
				boolean appStreamValue = true;
				// manifest中读取的appid
				String appId = null;
				// One fixed directory name is left out of the scan.
				if ("cnc3ejE5".equals(fileName)) {
					continue;
				}
				File rootJS = new File(BaseInfo.sBaseFsAppsPath + File.separator + fileName + File.separator + "www"
						+ File.separator + "manifest.json");
				if (rootJS.exists()) {
					InputStream manifestIs = null;
					try {
						String text = null;
						manifestIs = new FileInputStream(rootJS);
						manifestIs = new UnicodeInputStream(manifestIs, Charset.defaultCharset().name());
						byte[] data = IOUtil.getBytes(manifestIs);
						IOUtil.close(manifestIs);
						boolean handleEncryption = false;
						text = BaseInfo.handleEncryption(mAppContext, data);
						if (text != null) {
							handleEncryption = true;
						} else {
							text = new String(data);
						}
						if (!TextUtils.isEmpty(text)) {
							JSONObject root = new JSONObject(text);
							if (root.has("id")) {
								appId = root.getString("id");
							}
							if (BaseInfo.isWap2AppAppid(appId)) {
								jsonObject = new JSONObject();
								jsonObject.put("appid", appId);
								if (root.has("version")) {
									JSONObject versionJO = root.getJSONObject("version");
									if (versionJO.has("name")) {
										jsonObject.put("version", versionJO.getString("name"));
									}
								}
								jsonObject.put("lre", handleEncryption ? 1 : 0);

								// Inside this branch isWap2AppAppid is already true, so the value
								// starts as true and only plus.stream.competent can make it false.
								// Example: "competent": false sends the entry to the second array.
								appStreamValue = AppStreamUtil.isAppStreamGenuine(appId) || BaseInfo.isWap2AppAppid(appId);

								JSONObject plusJO = JSONUtil.getJSONObject(root, "plus");
								if (plusJO != null) {
									JSONObject streamJO = JSONUtil.getJSONObject(plusJO, "stream");
									if (streamJO != null) {
										appStreamValue = streamJO.optBoolean("competent", appStreamValue);
									}
								}
							}
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						IOUtil.close(manifestIs);
					}
				}

				// Any old sitemap is moved first, so the read below always looks at the new
				// location.
				moveOldSiteMap(fileName);
				File siteMapFile = new File(AppStreamUtils.getSiteMapFilePath(fileName));
				if (siteMapFile.exists()) {
					try {
						resSiteMap = new FileInputStream(siteMapFile);
						resSiteMap = new UnicodeInputStream(resSiteMap, Charset.defaultCharset().name());
						String strSiteMap = new String(IOUtil.getBytes(resSiteMap));
						if (!TextUtils.isEmpty(strSiteMap)) {
							JSONObject siteMapJO = new JSONObject(strSiteMap);
							if (siteMapJO.has("version")) {
								if (jsonObject == null) {
									jsonObject = new JSONObject();
								}
								jsonObject.put("sv", siteMapJO.optString("version"));
							}
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						IOUtil.close(resSiteMap);
					}
				}
				if (jsonObject != null) {
					if (appStreamValue) {
						trueArray.put(jsonObject);
					} else {
						falseArray.put(jsonObject);
					}
				}

			}
			if (trueArray.length() > 0 || falseArray.length() > 0) {
				return new Pair<>(trueArray.toString(), falseArray.toString());
			}
			return null;
		}

		/**
		 * 移动旧的siteMap 
		 * @param appId siteMap所属应用的appId
		 */
		private void moveOldSiteMap(String appId) {
			if (!TextUtils.isEmpty(appId)) {
				try {
					// 老版本存在于LocalFS的siteMap.json
					File oldSiteMapFile = new File(AppStreamUtils.getOldSiteMapFilePath(appId));
					if (oldSiteMapFile.exists()) {
						// 指定新版本的siteMap存放文件夹
						File newSiteMapFileDirectory = new File(AppStreamUtils.getSiteMapFileDirectoryPath(appId));
						if (!newSiteMapFileDirectory.exists()) {
							newSiteMapFileDirectory.mkdirs();
						}
						// 新版本siteMap存放路径
						File newSiteMapFile = new File(AppStreamUtils.getSiteMapFilePath(appId));
						if (!newSiteMapFile.exists()) {
							if (newSiteMapFile.createNewFile()) {
								// 移动旧的siteMap文件到新版本的文件
								oldSiteMapFile.renameTo(newSiteMapFile);
							}
						}else{
							oldSiteMapFile.renameTo(newSiteMapFile);
						}
					}
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * 初始化守护进程
	 */
	protected void initDaemonService() {

	}
}
