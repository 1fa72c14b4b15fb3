/*
 * Hosts one web app per activity instance, keyed by the "appid" intent extra, and exchanges
 * Bundles tagged with an int "FLAG" with MultiProcessService through the IMultiProcessServer and
 * IMultiProcessClient AIDL stubs. onCreate settles which intent to use, binds the service and
 * registers a broadcast receiver. Once connected, the activity registers its app ids with the
 * server. Later requests all go through sendMessageToServer, and both synchronous replies and
 * server callbacks pass through handleServerBundle, which can finish the activity. Lifecycle hooks
 * keep currentApp and the stream-app side bar in step with the running app, and back presses may
 * open an exit dialog offering a shortcut, whose deferred creation resumes in onRestart.
 */
package io.dcloud.multiprocess.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nostra13.dcloudimageloader.core.ImageLoader;

import io.dcloud.EntryProxy;
import io.dcloud.WebAppActivity;
import io.dcloud.appstream.StreamR;
import io.dcloud.appstream.StreamSideBar;
import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.IMgr;
import io.dcloud.common.DHInterface.IWebAppRootView;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.adapter.ui.AdaContainerFrameItem;
import io.dcloud.common.adapter.util.DeviceInfo;
import io.dcloud.common.adapter.util.Logger;
import io.dcloud.common.adapter.util.PlatformUtil;
import io.dcloud.common.constant.DataInterface;
import io.dcloud.common.ui.PermissionGuideWindow;
import io.dcloud.common.util.AppPermissionUtil;
import io.dcloud.common.util.BaseInfo;
import io.dcloud.common.util.DialogUtil;
import io.dcloud.common.util.FileUtil;
import io.dcloud.common.util.PdrUtil;
import io.dcloud.common.util.ShortCutUtil;
import io.dcloud.multiprocess.AppActivityMgr;
import io.dcloud.multiprocess.aidl.IMultiProcessClient;
import io.dcloud.multiprocess.aidl.IMultiProcessServer;
import io.dcloud.multiprocess.service.MultiProcessService;

import java.lang.ref.SoftReference;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 此class的使用要求
 * <p>
 * 自己的Activity要继承MultiProcessBaseActivity，要实现或重写父类的一些相关接口
 */

public class MultiProcessBaseActivity extends WebAppActivity {
	/**
	 * Proxy to the server, set in onServiceConnected and cleared on disconnect;
	 * sendMessageToServer checks that it is non-null and its binder alive before each call, so
	 * requests made before the connection is up return null instead of reaching the server.
	 */
	private IMultiProcessServer serverStub;
	/**
	 * Synchronized list created in onCreate and nulled in onDestroy; whatever it holds when the
	 * service connects is registered with the server in a single request.
	 */
	private List<String> pendingAppIds = null;
	private MessageHandler2 messageHandler = null;
	public StreamSideBar mSideBar = null;
	private IApp currentApp = null;
	/**
	 * Set by the exit dialog when the first shortcut attempt returns 1; it runs on each onRestart
	 * and clears itself once the permission check stops returning 1.
	 */
	private Runnable pendingShortcutAction;
	/**
	 * Read from the "__app_is_first_start__" extra in initAppFlags, which only onCreate calls; the
	 * queryOnce branch of onBackPressed needs it true and sets it false, so that guide can appear
	 * at most once per activity instance.
	 */
	private boolean firstStart = false;
	/**
	 * Callback object passed with every request so the server can push Bundles back; pushed
	 * Bundles go through the same handleServerBundle as synchronous replies, and its int result is
	 * returned to the server.
	 */
	private IMultiProcessClient clientStub = new IMultiProcessClient.Stub() {
		public int onServerSendData2Client(Bundle data) throws RemoteException {
			Logger.d("multi_process", "MultiProcessBaseActivity.IMultiProcessNotifyClientService.onServerSendData2Client().Process.myPid()=" + Process.myPid());
			Logger.d("multi_process", "MultiProcessBaseActivity.IMultiProcessNotifyClientService.onServerSendData2Client().that=" + that);
			return handleServerBundle(data);
		}
	};
	/*
	   记录弹出的Dialog，在退出时无论Activity如何都强制回收弹出的Dialog
    */
	private List<SoftReference<Dialog>> dialogRecords = null;

	/**
	 * Set from the intent in onCreate and afterwards only by onNewIntentImpl while it is still
	 * empty; setIntent and onNewIntentImpl use it to turn away intents for other apps.
	 */
	public String mCurrentAppId;

	/**
	 * On connect, pending ids are registered first and the current id after, each in its own
	 * request; a disconnect clears the stub and rebinds at once, so the activity keeps trying to
	 * reach the service.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			Logger.d("multi_process", "MultiProcessBaseActivity.mServiceConnection.onServiceConnected().Process.myPid()=" + Process.myPid());
			Logger.d("multi_process", "MultiProcessBaseActivity.mServiceConnection.onServiceConnected().that=" + that);
			serverStub = IMultiProcessServer.Stub.asInterface(iBinder);
			
			// 服务绑定完成之后，对pendingAppIds的AppId注册绑定
			if (pendingAppIds != null && pendingAppIds.size() > 0) {
				startSessionWithApps(pendingAppIds.toArray(new String[pendingAppIds.size()]));
			}
			if (!TextUtils.isEmpty(mCurrentAppId)) {
				startSessionWithApps(new String[] { mCurrentAppId });
			}
		}
		public void onServiceDisconnected(ComponentName componentName) {
			Logger.d("multi_process", "MultiProcessBaseActivity.mServiceConnection.onServiceDisconnected().Process.myPid()=" + Process.myPid());
			Logger.d("multi_process", "MultiProcessBaseActivity.mServiceConnection.onServiceDisconnected().that=" + that);
			serverStub = null;
			bindMultiProcessService();
		}
	};
	/**
	 * Acts only on the "SERVER_SEND_BROAD_CAST" action and branches on its int "FLAG" extra, which
	 * defaults to -1 and is then ignored: 3000 rebinds when no live server binder is held, and
	 * 3001 reloads the geolocation flag from the intent.
	 */
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			Logger.d("multi_process", "MultiProcessBaseActivity.mMultiProcessManagerStarted.onReceive().Process.myPid()=" + Process.myPid());
			Logger.d("multi_process", "MultiProcessBaseActivity.mMultiProcessManagerStarted.onReceive().that=" + that);
			if (intent != null) {
				String action = intent.getAction();
				if (!TextUtils.isEmpty(action)) {
					if ("SERVER_SEND_BROAD_CAST".equals(action)) {
						int flag = intent.getIntExtra("FLAG", -1);
						switch (flag) {
							case 3000:
								if (serverStub == null || (!serverStub.asBinder().isBinderAlive())) {
									bindMultiProcessService();
								}
								break;
							case 3001:
								applyGeolocationExtra(intent);
								break;
							default:
								break;
						}
					}
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DeviceInfo.initPath(that);
		Logger.initLogger(that);
		// Must run before mCurrentAppId is read, because it may swap in a stored intent;
		// mCurrentAppId is still null at this point, so setIntent's app-id guard lets the swap
		// through.
		checkIntentAndChangeIntent();
		//单进程模式的sdk使用这个方法可以关闭掉webview的多进程模式
		PlatformUtil.disableWebViewMultiProcess(that);
		this.pendingAppIds = Collections.synchronizedList(new ArrayList<String>());
		mCurrentAppId = getIntent().getStringExtra("appid");
		// initAppFlags keys the test-app map by mCurrentAppId, so it has to come after the read
		// above.
		initAppFlags();
		this.messageHandler = new MessageHandler2();
		Logger.d("multi_process", "MultiProcessBaseActivity.onCreate().Process.myPid()=" + Process.myPid());
		Logger.d("multi_process", "MultiProcessBaseActivity.onCreate().that=" + that);
		Logger.d("multi_process", "MultiProcessBaseActivity.onCreate().appId=" + mCurrentAppId);
		// Binding is asynchronous; any request sent before onServiceConnected finds serverStub
		// null and gets a null reply.
		bindMultiProcessService();

		// From Android 13 registerReceiver takes an export flag; RECEIVER_NOT_EXPORTED keeps
		// broadcasts from other apps out of this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(this.messageReceiver, new IntentFilter("SERVER_SEND_BROAD_CAST"), Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(this.messageReceiver, new IntentFilter("SERVER_SEND_BROAD_CAST"));
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onRestart() {
		Logger.d("multi_process", "MultiProcessBaseActivity.onRestart().Process.myPid()=" + Process.myPid());
		Logger.d("multi_process", "MultiProcessBaseActivity.onRestart().that=" + that);
		Logger.d("multi_process", "MultiProcessBaseActivity.onRestart().mCurrentAppId=" + mCurrentAppId);
		// finishSelf strips the "appid" extra, so it is put back before the parent sees the intent
		// again; the server is then asked to move this app to the top of its stack.
		getIntent().putExtra("appid", mCurrentAppId);
		this.moveApp2StackTop(mCurrentAppId);
		super.onRestart();

		// pendingShortcutAction is set by the exit dialog when shortcut creation returns 1. It
		// runs here when the activity comes back, after the permission guide window is dismissed,
		// until it creates the shortcut. This relies on currentApp still being set.
		if (pendingShortcutAction != null) {
			PermissionGuideWindow.getInstance(currentApp.getActivity()).dismissWindow();
			pendingShortcutAction.run();
		}
	}

	@Override
	public void onNewIntentImpl(Intent intent) {
		Logger.d("multi_process", "MultiProcessBaseActivity.onNewIntentImpl().Process.myPid()=" + Process.myPid());
		Logger.d("multi_process", "MultiProcessBaseActivity.onNewIntentImpl().that=" + that);
		Logger.d("multi_process", "MultiProcessBaseActivity.onNewIntentImpl().appId=" + mCurrentAppId);
		// Intents without an "appid" extra always pass. Current "A" with incoming "B" is dropped;
		// current empty with incoming "B" adopts "B" and handles the intent; an incoming empty id
		// while the current one is also empty is dropped.
		if (intent != null) {
			if (intent.hasExtra("appid")) {
				String appIdT = intent.getStringExtra("appid");
				Logger.d("multi_process", "MultiProcessBaseActivity.onNewIntentImpl().intent.appIdT=" + appIdT);
				if (!TextUtils.isEmpty(mCurrentAppId) && mCurrentAppId.equals(appIdT)) {
					super.onNewIntentImpl(intent);
				} else if (TextUtils.isEmpty(mCurrentAppId) && !TextUtils.isEmpty(appIdT)) {
					mCurrentAppId = appIdT;
					super.onNewIntentImpl(intent);
				}
			} else {
				super.onNewIntentImpl(intent);
			}
		}
	}

	@Override
	public void onResume() {
		//单进程模式的sdk使用这个方法可以关闭掉webview的多进程模式
		PlatformUtil.disableWebViewMultiProcess(that);
		Logger.d("multi_process", "MultiProcessBaseActivity.onResume().Process.myPid()=" + Process.myPid());
		Logger.d("multi_process", "MultiProcessBaseActivity.onResume().that=" + that);
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// The side bar is told of every back press, but that does not stop the rest of the method.
		if (mSideBar != null) {
			mSideBar.handleBackPressed();
		}
		int intercept = backPressed();
		//  0 do nothing 1 intercept 2 close stream app
		if (2 == intercept) {
			//关闭当前流应用的mainActivity
			notifyServerCloseStreamApp();
		} else if (1 == intercept) {
			return;
		} else {
			//判断是否需要退出
			// Without a running app there is no quit guide. When no quit type is set, stream apps
			// default to queryOnce and others default to none.
			String type = currentApp != null ? currentApp.shortcutQuit() : "none";
			if (PdrUtil.isEmpty(type)) {
				if (BaseInfo.isStreamApp(that)) {
					type = "queryOnce";
				} else {
					type = "none";
				}
			}
			// isWebViewLaunched returns false when currentApp is null, so obtainAppName after it
			// is never reached without an app. firstStart is cleared before the stream-app
			// settings check, so even a suppressed prompt uses up the single chance.
			if (PdrUtil.isEquals(type, "queryOnce") && isWebViewLaunched() && !ShortCutUtil.hasShortcut(that, currentApp.obtainAppName())
					&& firstStart && !mSplashShowing) {
				firstStart = false;
				if (BaseInfo.isStreamApp(that)) {
					Object settingConfig = FileUtil.readData4Disk(that, "streamAppSettingConfig");
					if (settingConfig instanceof HashMap) {
						HashMap<String, String> settings = (HashMap) settingConfig;
						// When a stream app's saved settings hold "ShortCut" = "true", the method
						// returns without calling super, so this back press is consumed and
						// nothing closes.
						if ("true".equals(settings.get("ShortCut"))) {
							return;
						}
					}
				}
				if (currentApp != null) {
					showExitGuideDialog();
					return;
				}
			}
			// Differs from queryOnce only in not requiring firstStart, so this guide can appear on
			// every back press while no shortcut exists.
			if (PdrUtil.isEquals(type, "query") && isWebViewLaunched() && !ShortCutUtil.hasShortcut(that, currentApp.obtainAppName()) && !mSplashShowing) {
				firstStart = false;
				if (BaseInfo.isStreamApp(that)) {
					Object settingConfig = FileUtil.readData4Disk(that, "streamAppSettingConfig");
					if (settingConfig instanceof HashMap) {
						HashMap<String, String> settings = (HashMap) settingConfig;
						if ("true".equals(settings.get("ShortCut"))) {
							return;
						}
					}
				}
				if (currentApp != null) {
					showExitGuideDialog();
					return;
				}
			}
			//执行物理按键返回逻辑
			super.onBackPressed();
		}
	}
	@Override
	public void onDestroy() {
		if (currentApp != null) {
			currentApp.unRegisterReceiver();
		}
		//防止页面没有回收造成的Dialog遗留在页面上，应该在普通的onDestroy之前处理
		releaseAllDialogs();
		Logger.d("multi_process", "MultiProcessBaseActivity.onDestroy().Process.myPid()=" + Process.myPid());
		Logger.d("multi_process", "MultiProcessBaseActivity.onDestroy().that=" + that);
		if (mSideBar != null) {
			mSideBar.destroy();
			mSideBar = null;
		}
		BaseInfo.sAppIsTests.remove(mCurrentAppId);
		// The session end is sent before unbinding because sendMessageToServer needs the live
		// binder.
		endSession();
		unbindMultiProcessService();
		// unregisterReceiver throws if the receiver is not registered; the exception is only
		// printed so the rest of teardown still runs.
		try {
			this.unregisterReceiver(this.messageReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
		// Cleared after the parent teardown and then nulled; onCreate is the only place that
		// creates the list.
		this.pendingAppIds.clear();
		this.pendingAppIds = null;
		Logger.stopWriteLogToSdCardThread();
	}

	/**
	 * Refuses an intent whose "appid" differs from a non-empty mCurrentAppId: with current "A", a
	 * new intent for "B" leaves getIntent() returning the old one. A matching id, no id, or an
	 * empty current id lets it through.
	 */
	public void setIntent(Intent newIntent) {
		if (newIntent != null) {
			if (newIntent.hasExtra("appid")) {
				String appIdT = newIntent.getStringExtra("appid");
				if (!TextUtils.isEmpty(mCurrentAppId) && !mCurrentAppId.equals(appIdT)) {
					return;
				}
			}
		}
		super.setIntent(newIntent);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Description:主要用来拦截流应用的sidebar的touch
	 *@param event
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The side bar sees every touch but its result is ignored; the event always continues to
		// super.
		if (mSideBar != null) {
			mSideBar.handleTouchEvent(event);
		}
		return super.dispatchTouchEvent(event);
	}

	public void onAppStart(String appId) {
		Logger.d("multi_process", "MultiProcessBaseActivity.onAppStart().Process.myPid()=" + Process.myPid());
		Logger.d("multi_process", "MultiProcessBaseActivity.onAppStart().that=" + that);
		Logger.d("multi_process", "MultiProcessBaseActivity.onAppStart().appId=" + appId);
		super.onAppStart(appId);
	}

	@Override
	public void onAppStart(IApp app) {

		// Does not call super; stores the app for the back-press and exit-dialog logic and hands
		// it to the side bar when one exists.
		this.currentApp = app;
		if (mSideBar != null) {
			mSideBar.setApp(app);
		}
	}

	public void onAppStop(String appId) {
		Logger.d("multi_process", "MultiProcessBaseActivity.onAppStop().Process.myPid()=" + Process.myPid());
		Logger.d("multi_process", "MultiProcessBaseActivity.onAppStop().that=" + that);
		Logger.d("multi_process", "MultiProcessBaseActivity.onAppStop().appId=" + appId);
		super.onAppStop(appId);
		// Unregisters the app's receiver before dropping the reference, then detaches the side
		// bar.
		if (currentApp != null) {
			currentApp.unRegisterReceiver();
		}
		currentApp = null;
		if (mSideBar != null) {
			mSideBar.setApp(null);
		}
	}

	public void onAppActive(String appId) {
		Logger.d("multi_process", "MultiProcessBaseActivity.onAppActive().Process.myPid()=" + Process.myPid());
		Logger.d("multi_process", "MultiProcessBaseActivity.onAppActive().that=" + that);
		Logger.d("multi_process", "MultiProcessBaseActivity.onAppActive().appId=" + appId);
		super.onAppActive(appId);
	}

	@Override
	public void onAppActive(IApp app) {
		this.currentApp = app;
		if (mSideBar != null) {
			mSideBar.setApp(app);
		}
	}

	@Override
	public void closeAppStreamSplash(String msg) {
		super.closeAppStreamSplash(msg);
		//流应用在此实例化侧边栏
		if (BaseInfo.isStreamApp(that) || BaseInfo.isStreamAppFrameworkVoice(that)) {
			// Built only after the splash closes and only for stream apps; it receives whatever
			// currentApp holds at that moment, which is null if no app has started yet.
			mSideBar = new StreamSideBar(that);
			mSideBar.setApp(currentApp);
			mSideBar.attachTo(null);
		}
	}

	@Override
	public void setSideBarVisibility(int visib) {
		if (mSideBar != null) {
			mSideBar.setBarVisibility(visib);
		}
	}

	@Override
	public void closeSideBar() {
		if (mSideBar != null && mSideBar.isOpen()) {
			mSideBar.close();
		}
	}

	@Override
	public void sideBarShowMenu(String menuTitle, String menuIcon, IWebview pWebview, String inAnimation) {
		if (mSideBar != null) {
			mSideBar.showMenu(menuTitle, menuIcon, pWebview, inAnimation);
		}
	}

	@Override
	public void sideBarHideMenu() {
		if (mSideBar != null) {
			mSideBar.hideMenu();
		}
	}

	/**
	 * Finishes the activity, then posts WebAppActivity's onDestroy to the UI thread through
	 * superDestroy; the "appid" extra is removed first and onRestart puts it back. Returns 1 when
	 * isApp is true, else 0, and this becomes handleServerBundle's result.
	 */
	private int finishSelf(boolean isApp) {
		Logger.d("multi_process", "MultiProcessBaseActivity.closeSelf().Process.myPid()=" + Process.myPid());
		Logger.d("multi_process", "MultiProcessBaseActivity.closeSelf().that=" + that);
		this.getIntent().removeExtra("appid");
		this.finish();
		
		// 继续调用父类
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				superDestroy();
			}
		});
		return isApp ? 1 : 0;
	}

	/**
	 * Inside the anonymous Runnable plain super would refer to Object; this helper reaches
	 * WebAppActivity.onDestroy directly, skipping this class's override with its session-end and
	 * unbind steps.
	 */
	private void superDestroy() {
		super.onDestroy();
	}

	private void bindMultiProcessService() {
		Logger.d("multi_process", "MultiProcessBaseActivity.bindMPS().Process.myPid()=" + Process.myPid());
		Logger.d("multi_process", "MultiProcessBaseActivity.bindMPS().that=" + that);
		// The activity class travels in "APP_CLASS"; BIND_AUTO_CREATE starts the service if it is
		// not running. Called from onCreate, after a disconnect, and on broadcast FLAG 3000.
		Intent intent = new Intent(that, MultiProcessService.class);
		intent.putExtra("APP_CLASS", that.getClass());
		bindService(intent, serviceConnection, BIND_AUTO_CREATE);
	}

	private void unbindMultiProcessService() {
		Logger.d("multi_process", "MultiProcessBaseActivity.unBindMPS().Process.myPid()=" + Process.myPid());
		Logger.d("multi_process", "MultiProcessBaseActivity.unBindMPS().that=" + that);
		if (serviceConnection != null) {
			unbindService(serviceConnection);
		}
	}

	/**
	 * Sends FLAG 10005 with the ids and this class, then passes the synchronous reply to
	 * handleServerBundle, so the server can finish this activity at once by replying with FLAG
	 * 2001.
	 */
	private void startSessionWithApps(String[] appIds) {
		Logger.d("multi_process", "MultiProcessBaseActivity.startSessionAndBindRunningClass().Process.myPid()=" + Process.myPid());
		Logger.d("multi_process", "MultiProcessBaseActivity.startSessionAndBindRunningClass().that=" + that);
		Bundle data = new Bundle();
		data.putInt("FLAG", 10005);
		data.putStringArray("APP_IDS", appIds);
		data.putSerializable("APP_CLASS", that.getClass());
		handleServerBundle(sendMessageToServer(data));
	}

	private void endSession() {
		Logger.d("multi_process", "MultiProcessBaseActivity.endSession().Process.myPid()=" + Process.myPid());
		Logger.d("multi_process", "MultiProcessBaseActivity.endSession().that=" + that);
		// Sends FLAG 1001 with this class; the reply is ignored.
		Bundle data = new Bundle();
		data.putInt("FLAG", 1001);
		data.putSerializable("APP_CLASS", that.getClass());
		sendMessageToServer(data);
	}

	/**
	 * 启动App
	 *
	 * @param intent
	 * 	待启动App对应的Intent, 需要进入App入口页面，Intent中把参数信息一并传递过去
	 */
	public void startApp(Intent intent) {
		Logger.d("multi_process", "MultiProcessBaseActivity.startApp().Process.myPid()=" + Process.myPid());
		Logger.d("multi_process", "MultiProcessBaseActivity.startApp().that=" + that);
		// FLAG 1007 is written into the caller's intent itself before its extras go to the server;
		// the reply names the Activity class to start, and no reply or a reply without "APP_CLASS"
		// starts nothing.
		if (intent != null && intent.getExtras() != null) {
			intent.putExtra("FLAG", 1007);
			Bundle data = sendMessageToServer(intent.getExtras());
			if (data == null) {
				return;
			}
			// 获取要打开的Activity，进行activity之间的跳转
			Class<?> openActClass = (Class<?>) (data.getSerializable("APP_CLASS"));
			if (openActClass == null) {
				return;
			}
			intent.setClass(this, openActClass);
			startActivity(intent);
		}
	}

	/**
	 * 启动App
	 *
	 * @param intent
	 * 	待启动App对应的Intent, 需要进入App入口页面，Intent中把参数信息一并传递过去
	 */
	public void startAppByMain(Intent intent) {
		Logger.d("multi_process", "MultiProcessBaseActivity.startAppByMain().Process.myPid()=" + Process.myPid());
		Logger.d("multi_process", "MultiProcessBaseActivity.startAppByMain().that=" + that);
		// Unlike startApp, the whole intent goes to the server as a Parcelable under "intent" with
		// FLAG 1008, and the reply is ignored, so no activity is started here.
		if (intent != null && intent.getExtras() != null) {
			Bundle data = new Bundle();
			data.putInt("FLAG", 1008);
			data.putParcelable("intent", intent);
			sendMessageToServer(data);
		}
	}

	/**
	 * 将App移到堆栈顶部
	 *
	 * @param appId
	 * 	App Id
	 */
	public void moveApp2StackTop(String appId) {
		Logger.d("multi_process", "MultiProcessBaseActivity.moveClass2StackTop().Process.myPid()=" + Process.myPid());
		Logger.d("multi_process", "MultiProcessBaseActivity.moveClass2StackTop().that=" + that);
		// appId is sent as given, even when null or empty; the reply is ignored.
		Bundle data = new Bundle();
		data.putInt("FLAG", 1010);
		data.putString("appid", appId);
		sendMessageToServer(data);
	}

	private void notifyServerCloseStreamApp() {
		Logger.d("multi_process", "MultiProcessBaseActivity.notifyServerCloseStreamAppMainActivity().Process.myPid()=" + Process.myPid());
		Logger.d("multi_process", "MultiProcessBaseActivity.notifyServerCloseStreamAppMainActivity().that=" + that);
		// Sent with FLAG 1014 and this class when backPressed() returns 2; the reply is ignored.
		Bundle data = new Bundle();
		data.putSerializable("APP_CLASS", that.getClass());
		data.putInt("FLAG", 1014);
		sendMessageToServer(data);
	}

	private Bundle sendMessageToServer(Bundle data) {
		Logger.d("multi_process", "MultiProcessBaseActivity.sendMessage2MS().Process.myPid()=" + Process.myPid());
		Logger.d("multi_process", "MultiProcessBaseActivity.sendMessage2MS().that=" + that);
		// Returns the server's reply, or null when there is no stub, the binder is dead, or the
		// call throws RemoteException; clientStub goes along with every call.
		if (serverStub != null && serverStub.asBinder().isBinderAlive()) {
			try {
				return this.serverStub.onClientSendData2Server(data, this.clientStub);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private int handleServerBundle(Bundle data) {
		Logger.d("multi_process", "MultiProcessBaseActivity.handleBundle().Process.myPid()=" + Process.myPid());
		Logger.d("multi_process", "MultiProcessBaseActivity.handleBundle().that=" + that);
		// Returns 0 for a null or empty Bundle or any other FLAG, including a missing one, which
		// getInt reads as 0; only FLAG 2001 acts, finishing the activity and returning 1.
		int ret = 0;
		if (data != null && !data.isEmpty()) {
			int msgFlag = data.getInt("FLAG");
			switch (msgFlag) {
				case 2001:
					Logger.d("multi_process", "MultiProcessBaseActivity.IMultiProcessNotifyClientService.onServerSendData2Client().MSG_FROM_SERVICE_FINISH_SELF");
					ret = finishSelf(true);
					break;
				default:
					break;
			}
		}
		return ret;
	}
	
	/**
	 * 从Intent中更新Geolocation配置信息
	 * @param intent
	 */
	private void applyGeolocationExtra(Intent intent) {
		// Leaves the static BaseInfo.injectionGeolocationJS unchanged when the extra is absent, so
		// a value set by an earlier intent or broadcast stays in force.
		if (intent != null) {
			if (intent.hasExtra("injectionGeolocationJS")) {
				BaseInfo.injectionGeolocationJS = intent.getBooleanExtra("injectionGeolocationJS", false);
			}
		}
	}

	@Override
	public String getSDKShortCurActivityName() {
		// Asks with FLAG 1012 and returns the reply's "activityNameSDK", or "" when there is no
		// reply, the reply is empty or the key is missing.
		Bundle data = new Bundle();
		data.putInt("FLAG", 1012);
		Bundle result = sendMessageToServer(data);
		if (result != null && !result.isEmpty()) {
			return result.getString("activityNameSDK", "");
		} else {
			return "";
		}
	}

	private void checkIntentAndChangeIntent() {
		Logger.d("multi_process", "MultiProcessBaseActivity.checkIntentAndChangeIntent().Process.myPid()=" + Process.myPid());
		Logger.d("multi_process", "MultiProcessBaseActivity.checkIntentAndChangeIntent().that=" + that);

		// The stored intent URI is keyed by this class's name. It replaces the launch intent only
		// when both carry "appid" and the stored id is non-empty and different: created with "A",
		// stored "B", and getIntent() becomes the stored one. The file is deleted in every case,
		// so a stored intent is used at most once.
		Object intentObj = AppActivityMgr.readData4Disk(that, this.getClass().getName());
		if (intentObj != null && intentObj instanceof String) {
			Intent currentIdent = getIntent();
			Intent storedIntent = null;
			try {
				// A parse failure leaves storedIntent null, which skips the swap.
				storedIntent = Intent.parseUri((String) intentObj, 0);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}

			if (storedIntent != null && storedIntent.hasExtra("appid") && currentIdent.hasExtra("appid")) {
				String createAppId = currentIdent.getStringExtra("appid");
				String startAppId = storedIntent.getStringExtra("appid");
				Logger.d("multi_process", "MultiProcessBaseActivity.checkIntentOrChangeIntent().createAppId=" + createAppId + " startAppId=" + startAppId);
				if (!TextUtils.isEmpty(startAppId) && !startAppId.equals(createAppId)) {
					setIntent(storedIntent);
				}
			}
		}

		// 删除缓存文件
		FileUtil.deleteFile(that, this.getClass().getName());
	}

	private void initAppFlags() {
		Intent intent = getIntent();
		if (intent != null) {
			// Marks the app in the static sAppIsTests map when BaseInfo reports it as a test app
			// or the "__am" extra is true; otherwise any earlier mark is removed. onDestroy
			// removes the mark as well.
			if (BaseInfo.checkAppIsTest(mCurrentAppId) || (intent.hasExtra("__am") && intent.getBooleanExtra("__am", false))) {
				BaseInfo.sAppIsTests.put(mCurrentAppId, "__am=t");
			} else {
				BaseInfo.sAppIsTests.remove(mCurrentAppId);
			}

			// Without the extra, firstStart keeps its default of false.
			if (intent.hasExtra("__app_is_first_start__")) {
				firstStart = intent.getBooleanExtra("__app_is_first_start__", false);
			}
			applyGeolocationExtra(intent);
		}
	}

	/*
       存储Dialog记录
        */
	public void recordDialog(Dialog dialog) {
		Logger.d("multi_process", "MultiProcessBaseActivity.recordDialog()" + that);
		// Soft references keep the list from holding dialogs strongly; the collector may clear
		// them under memory pressure, and cleared entries are skipped later. Null is ignored, and
		// the same dialog can be recorded more than once.
		if (dialog == null) {
			return;
		}
		if (dialogRecords == null) {
			dialogRecords = new ArrayList<>();
		}
		dialogRecords.add(new SoftReference<>(dialog));
	}

	/*
	   释放注册的Dialog
	*/
	private void releaseAllDialogs() {
		Logger.d("multi_process", "MultiProcessBaseActivity.releaseAllDialog()" + that);
		// Dismisses only entries whose dialog is still reachable and showing, then empties the
		// list; onDestroy calls this before the parent teardown.
		if (dialogRecords != null) {
			for (SoftReference<Dialog> dialog : dialogRecords) {
				if (dialog != null && dialog.get() != null && dialog.get().isShowing()) {
					dialog.get().dismiss();
					Logger.d("multi_process", "MultiProcessBaseActivity.releaseAllDialog()   dialog.get().dismiss()" + that);
				}
			}
			dialogRecords.clear();
		}
	}

	public void removeFromRecord(Dialog dialog) {
		Logger.d("multi_process", "MultiProcessBaseActivity.removeFromRecord()" + that);
		if (dialogRecords != null) {
			// Matches by identity and removes only the first match; breaking right after the
			// remove keeps the for-each iterator from throwing ConcurrentModificationException.
			for (SoftReference<Dialog> dialogSoftReference : dialogRecords) {
				if (dialogSoftReference != null && dialogSoftReference.get() != null && dialogSoftReference.get() == dialog) {
					dialogRecords.remove(dialogSoftReference);
					break;
				}
			}
		}
	}

	private void showExitGuideDialog() {
		// The confirm button and the back key run the same logic. An unchecked box dispatches the
		// back event at once. A checked box finds the icon in the image loader's disk cache by app
		// id and screen width and tries the shortcut; a result of 1 defers completion to
		// pendingShortcutAction, and anything else dispatches the back event. Cancel only
		// dismisses.
		final Dialog dialog = DialogUtil.initDialogTheme(that).create();
		dialog.setCanceledOnTouchOutside(false);

		String name = currentApp.obtainAppName();
		// Falls back to the generic title when the app name is empty.
		String exitName = !TextUtils.isEmpty(name) ? "是否退出\"" + name + "\"" : "是否退出应用";
		View view = LayoutInflater.from(that).inflate(StreamR.STREAMAPP_BACK_GUIDE, null);
		((TextView) view.findViewById(StreamR.STREAMAPP_BACK_GUIDE_TITLE)).setText(exitName);
		final CheckBox checkBox = (CheckBox) view.findViewById(StreamR.STREAMAPP_BACK_GUIDE_CHECKBOX);
		view.findViewById(StreamR.STREAMAPP_BACK_GUIDE_SURE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkBox.isChecked()) {
					String imageUrl = DataInterface.getIconImageUrl(currentApp.obtainAppId(), currentApp.getActivity().getResources().getDisplayMetrics().widthPixels + "");
					String iconPath = ImageLoader.getInstance().getDiscCache().get(imageUrl).getPath();
					if (ShortCutUtil.createShortcutGuide(currentApp, iconPath, null, false, true, false) == 1) {
						pendingShortcutAction = new Runnable() {
							@Override
							public void run() {
								// Retries on every restart while the permission check returns 1;
								// once it returns anything else, the action clears itself, creates
								// the shortcut and dispatches the back event.
								if (AppPermissionUtil.checkNoShortcutPermionGuide(that, currentApp.obtainAppName(), false,
										currentApp, mCurrentAppId, null, false) != 1) {
									pendingShortcutAction = null;
									ShortCutUtil.createShortcutGuide(currentApp, iconPath, null, false, false, false);
									dispatchWindowMgrBackEvent();
								}
							}
						};
					} else {
						dispatchWindowMgrBackEvent();
					}
				} else {
					dispatchWindowMgrBackEvent();
				}
			}
		});
		view.findViewById(StreamR.STREAMAPP_BACK_GUIDE_CANCEL).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
		dialog.setContentView(view);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					if (checkBox.isChecked()) {
						String imageUrl = DataInterface.getIconImageUrl(currentApp.obtainAppId(), currentApp.getActivity().getResources().getDisplayMetrics().widthPixels + "");
						String iconPath = ImageLoader.getInstance().getDiscCache().get(imageUrl).getPath();
						if (ShortCutUtil.createShortcutGuide(currentApp, iconPath, null, false, true, false) == 1) {
							pendingShortcutAction = new Runnable() {
								@Override
								public void run() {
									if (AppPermissionUtil.checkNoShortcutPermionGuide(that, currentApp.obtainAppName(), false,
											currentApp, mCurrentAppId, null, false) != 1) {
										pendingShortcutAction = null;
										ShortCutUtil.createShortcutGuide(currentApp, iconPath, null, false, false, false);
										dispatchWindowMgrBackEvent();
									}
								}
							};
						} else {
							dispatchWindowMgrBackEvent();
						}
					} else {
						dispatchWindowMgrBackEvent();
					}
				}
				// Returning false leaves the key unconsumed, so the dialog's own back handling
				// still runs after the shortcut logic.
				return false;
			}
		});
		Window window = dialog.getWindow();
		if (window != null) {
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.x = 0;
			lp.y = 0;
			window.setGravity(Gravity.BOTTOM);
			// Docked at the bottom at 90% of screen width, truncated to int: 1080 px gives 972 px,
			// while the height is kept from the current attributes.
			double size = getResources().getDisplayMetrics().widthPixels * 0.9;
			window.setLayout((int) size, lp.height);
		}
	}

	private void dispatchWindowMgrBackEvent() {
		// Sends event 20 to the window manager through the core handler with the current app id;
		// the exit dialog's non-deferred paths end here.
		EntryProxy.getInstnace().getCoreHandler().dispatchEvent(IMgr.MgrType.WindowMgr, 20, mCurrentAppId);
	}

	private boolean isWebViewLaunched() {
		// Calls DHAppRootView.currentWebViewIsLaunch by reflection; returns false when there is no
		// app, the root view is not an AdaContainerFrameItem, or the call yields anything but a
		// Boolean.
		if(currentApp != null) {
			IWebAppRootView rootView = currentApp.obtainWebAppRootView();
			if (rootView instanceof AdaContainerFrameItem) {
				Object obj = PlatformUtil.invokeMethod("io.dcloud.common.core.ui.DHAppRootView", "currentWebViewIsLaunch", rootView);
				if (obj instanceof Boolean) {
					return (Boolean) obj;
				}
			}
		}
		return false;
	}

	@Override
	public String toString() {
		// Appends the app id to the default description.
		return super.toString() + " appId=" + mCurrentAppId;
	}

	@Override
	public boolean isMultiProcessMode() {
		// 返回true表示多进程模式
		return true;
	}

	/**
	 * Has no overrides; the no-argument Handler constructor binds it to the looper of the thread
	 * that creates it, here the one running onCreate.
	 */
	static class MessageHandler2 extends Handler {
	}
}
