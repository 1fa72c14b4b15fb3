/*
 * A service that tracks which client callback owns each activity class and passes bundles back and
 * forth with those clients. Clients call onClientSendData2Server on the binder returned by
 * onBindImpl. An int under "FLAG" picks a handler that opens or closes sessions in bindersByClass
 * and clientCallbacks, or updates running classes in AppActivityMgr. In the other direction,
 * sendMessage2Client pushes a bundle to the callback registered for a class. When a client process
 * dies, RemoteCallbackListExt stops the class whose binder matches. onCreateImpl must run before
 * any handler, because every handler reaches activityMgr.
 */
package io.dcloud.multiprocess.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import io.dcloud.common.adapter.util.Logger;
import io.dcloud.common.adapter.util.PlatformUtil;
import io.dcloud.common.util.ShortCutUtil;
import io.dcloud.multiprocess.AppActivityMgr;
import io.dcloud.multiprocess.aidl.IMultiProcessClient;
import io.dcloud.multiprocess.aidl.IMultiProcessServer;
import io.src.dcloud.adapter.DCloudBaseService;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
* @desc 运行在独立进程内的应用服务
 **/
public class MultiProcessService extends DCloudBaseService {

    /**
     * Maps each activity class to the binder of the client callback that opened its session. A
     * second put for the same class replaces the earlier binder. The synchronized wrapper is also
     * the lock RemoteCallbackListExt holds while walking the key set.
     */
    private Map<Class,IBinder> bindersByClass = Collections.synchronizedMap( new HashMap<Class,IBinder>());
    /**
     * Registered client callbacks. The framework reports their process deaths here, and
     * bindersByClass values are matched against asBinder() to find the class involved.
     */
    private RemoteCallbackList<IMultiProcessClient> clientCallbacks = new RemoteCallbackListExt<IMultiProcessClient>();
	/**
	 * Created on the first bind and reused afterwards, so every bound client talks to the same
	 * stub.
	 */
	private MultiProcessServiceImpl serviceImpl = null;

	private AppActivityMgr activityMgr;

    @Override
    public void onCreateImpl(){
        Logger.d("multi_process","MultiProcessService.onCreateImpl()"+".Process.myPid()="+ android.os.Process.myPid());
        Logger.d("multi_process","MultiProcessService.onCreateImpl()");

        super.onCreateImpl();

        // Hands this service to the shared manager. onDestroyImpl undoes this by passing null.
        activityMgr = AppActivityMgr.getInstance(getApplicationContext());
		activityMgr.setMessengerService(this);
    }

    @Override
    public IBinder onBindImpl(Intent intent){
        Logger.d("multi_process","MultiProcessService.onBindImpl()"+".Process.myPid()="+ android.os.Process.myPid());
        Logger.d("multi_process","MultiProcessService.onBindImpl()");
        Logger.d("multi_process","MultiProcessService.onBindImpl().packageName="+getPackageName());
        if(serviceImpl == null){
			serviceImpl = new MultiProcessServiceImpl();
		}
        return serviceImpl;
    }

    @Override
    public void onDestroyImpl(){
        Logger.d("multi_process","MultiProcessService.onDestroyImpl()");

        // The session table and the manager link are dropped before the base class tears down.
        bindersByClass.clear();
        bindersByClass = null;

		activityMgr.setMessengerService(null);
        activityMgr = null;

		serviceImpl = null;

        super.onDestroyImpl();
    }
    
    /**
     * @desc 清空应用运行信息(应用退出时使用)
     * @param appClass
     **/
    public synchronized void remove4RunningAppBinders(Class appClass) {
        Logger.d("multi_process","MultiProcessService.remove4RunningAppBinders()");
    	// The session entry is removed first. If the class had no binder, clientCallbacks is left
    	// untouched.
    	IBinder binder = bindersByClass.remove(appClass);

    	if(binder != null) {
	    	// beginBroadcast must be paired with finishBroadcast before another broadcast can
	    	// start. For that reason the loop only finds the match, and unregister runs after the
	    	// broadcast ends.
	    	int N = clientCallbacks.beginBroadcast();
	    	IMultiProcessClient callback = null;
	    	for (int i = 0 ; i < N ; i++) {
	    		IMultiProcessClient item = clientCallbacks.getBroadcastItem(i);
	            // Reference equality of binders identifies the same client object across calls.
	            if(binder == item.asBinder()) {
	            	callback = item;
	            	break;
	            }
	    	}
	    	clientCallbacks.finishBroadcast();
	    	if(callback != null) {
	    		clientCallbacks.unregister(callback);
	    	}
    	}
    }
    
    /**
     * @desc 发送消息到客户端
     * @param appClass
     * @param bundle
     **/
    public synchronized int sendMessage2Client(Class appClass, Bundle bundle) {
        Logger.d("multi_process","MultiProcessService.sendMessage2Client()--1");
        // If appClass has no session, binder is null and the search below is expected to find no
        // callback, which leads to the final return 0.
        IBinder binder = bindersByClass.get(appClass);
    	
    	int N = clientCallbacks.beginBroadcast();
    	IMultiProcessClient callback = null;
    	for (int i = 0 ; i < N ; i++) {
            if(binder == clientCallbacks.getBroadcastItem(i).asBinder()) {
            	callback = clientCallbacks.getBroadcastItem(i);
                break;
            }
    	}
    	clientCallbacks.finishBroadcast();

        Logger.d("multi_process","MultiProcessService.sendMessage2Client()--2");

    	if(callback != null) {
            Logger.d("multi_process","MultiProcessService.sendMessage2Client()--3");
            // A dead binder is skipped. Because an exception from the client is logged and falls
            // through to 0, a result of 0 can mean no delivery as well as a client reply of 0.
            if(callback.asBinder().isBinderAlive()) {
                Logger.d("multi_process","MultiProcessService.sendMessage2Client()--4");
                try {
                    Logger.d("multi_process","MultiProcessService.sendMessage2Client()--5");
                    return callback.onServerSendData2Client(bundle);
                } catch (Exception e) {
                    Logger.d("multi_process","MultiProcessService.sendMessage2Client().e="+e.getMessage());
                	e.printStackTrace();
                }
            }
    	}
        Logger.d("multi_process","MultiProcessService.sendMessage2Client()--6");

    	return 0;
    }

	/**
	 * @desc 客户端回调列表, 客户端进程死亡时清除其运行中的Class
	 **/
	class RemoteCallbackListExt<E extends android.os.IInterface>
			extends RemoteCallbackList {

		public RemoteCallbackListExt(){
		}

		@Override
		public void onCallbackDied(IInterface callback) {
			Logger.d("multi_process", "MultiProcessService.RemoteCallbackListExt.onCallbackDied()");
			super.onCallbackDied(callback);

			// Iterating the key set of a synchronized map needs this lock. Only the first class
			// with a matching binder is stopped in activityMgr, and its entry stays in
			// bindersByClass.
			synchronized (bindersByClass) {
				for (Class key : bindersByClass.keySet()){
					if (callback.asBinder() == bindersByClass.get(key)){
						activityMgr.removeClass4Running(key);
						break;
					}
				}
			}
		}

		@Override
		public boolean unregister(IInterface callback) {
			Logger.d("multi_process", "MultiProcessService.RemoteCallbackListExt.unregister()");
			return super.unregister(callback);
		}
	}

	/**
	 * @desc 供客户端调用的服务端Binder实现
	 **/
	public class MultiProcessServiceImpl extends IMultiProcessServer.Stub {

		@Override
		public Bundle onClientSendData2Server(Bundle bundle, IMultiProcessClient cb) throws RemoteException {
            Logger.d("multi_process","MultiProcessService.MultiProcessServiceImpl.onClientSendData2Server()");

			// A null or empty request gets null back, not an empty Bundle.
			if(bundle == null || bundle.isEmpty()) {
				return null;
			}
			// Most branches return this empty Bundle. Cases 1007 and 1012 fill it, and case 10005
			// replaces it with the result of startSessionAndRunClass. A missing "FLAG" reads as 0,
			// falls to default and also returns the empty Bundle.
			Bundle result = new Bundle();
            int flag = bundle.getInt("FLAG");
            switch (flag) {
				case 1000: {	//建会话
                    Logger.d("multi_process","MultiProcessService.MultiProcessServiceImpl.onClientSendData2Server().MSG_FROM_CLIENT_START_SESSION");
					startSession(bundle, cb);
					break;
				}
				case 1001:	{	//关会话
                    Logger.d("multi_process","MultiProcessService.MultiProcessServiceImpl.onClientSendData2Server().MSG_FROM_CLIENT_END_SESSION");
					endSession(bundle, cb);
					break;
				}
				case 10005: {	//建会话和进程运行
                    Logger.d("multi_process","MultiProcessService.MultiProcessServiceImpl.onClientSendData2Server().MSG_FROM_CLIENT_START_SESSION_AND_RUN_CLASS");
					result = startSessionAndRunClass(bundle, cb);
                    break;
				}
				case 1006: {	//关会话和进程运行
                    Logger.d("multi_process","MultiProcessService.MultiProcessServiceImpl.onClientSendData2Server().MSG_FROM_CLIENT_END_SESSION_AND_STOP_RUN_CLASS");
					endSessionAndStopClass(bundle, cb);
					break;
				}
				case 10002: {	//运行进程
                    Logger.d("multi_process","MultiProcessService.MultiProcessServiceImpl.onClientSendData2Server().MSG_FROM_CLIENT_RUN_CLASS");
					runClass(bundle);
					break;
				}
				case 1003: {	//停止运行进程
                    Logger.d("multi_process","MultiProcessService.MultiProcessServiceImpl.onClientSendData2Server().MSG_FROM_CLIENT_STOP_RUN_CLASS");
					stopRunClass(bundle);
					break;
				}
				case 1004: {	//停止运行进程By应用ID
                    Logger.d("multi_process","MultiProcessService.MultiProcessServiceImpl.onClientSendData2Server().MSG_FROM_CLIENT_STOP_RUN_CLASS_BY_APP");
					stopRunClassByApp(bundle);
					break;
				}
				case 1007: {	//获取有效的进程Class
                    Logger.d("multi_process","MultiProcessService.MultiProcessServiceImpl.onClientSendData2Server().MSG_FROM_CLIENT_GET_AVAILABLE_CLASS");
					Class cls = getAvailableClass(bundle);
					// Reply echoes the flag and carries the chosen class, which is null when the
					// request bundle was empty.
					result.putInt("FLAG", 1007);
					result.putSerializable("APP_CLASS", cls);	//要运行的Activity Class
					break;
				}
				case 1008: {	//以main方式启动应用
                    Logger.d("multi_process","MultiProcessService.MultiProcessServiceImpl.onClientSendData2Server().MSG_FROM_CLIENT_START_APP_BY_MAIN");
					startAppByMain(bundle);
					break;
				}
				case 1014: {	//关闭流应用的主Activity
                    Logger.d("multi_process","MultiProcessService.MultiProcessServiceImpl.onClientSendData2Server().MSG_FROM_CLIENT_CLOSESTREAMAPPMAINACTIVITY");
					// Calls closeSplashPage on the named class by reflection through PlatformUtil,
					// passing the single boolean argument false.
					PlatformUtil.invokeMethod("io.dcloud.appstream.StreamAppMainActivity", "closeSplashPage", null, new Class[]{boolean.class}, new Object[]{false});
					break;
				}
				case 1012: {
                    Logger.d("multi_process","MultiProcessService.MultiProcessServiceImpl.onClientSendData2Server().MSG_FROM_CLIENT_GET_SDK_SHORT_CUT_ACTIVITY_NAME");
                    // Copies the static ShortCutUtil.activityNameSDK value into the reply as-is.
                    result.putString("activityNameSDK", ShortCutUtil.activityNameSDK);
					break;
				}
				case 1010: {	//移动进程堆栈到栈顶
                    Logger.d("multi_process","MultiProcessService.MultiProcessServiceImpl.onClientSendData2Server().MSG_FROM_CLIENT_MOVE_CLASS_2_STACK_TOP");
					moveClass2StackTop(bundle);
					break;
				}
						
				default:
					break;
			}
			
			return result;
		}
		
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// Delegates unchanged to the generated stub, which unmarshals calls and dispatches
			// them to onClientSendData2Server.
			return super.onTransact(code, data, reply, flags);
		}
		
	}
	
	/**
	 * @desc 建会话和进程运行
	 * @param bundle
	 * @param callback
	 * @return	可能存在的消息
	 **/
	public synchronized Bundle startSessionAndRunClass(Bundle bundle, IMultiProcessClient callback) {
        Logger.d("multi_process","MultiProcessService.MultiProcessServiceImpl.startSessionAndRunClass()");
		if(bundle == null || bundle.isEmpty()) {
			return null;
		}
		// Example: client A sends APP_CLASS X and APP_IDS {"a"}. X then maps to A's binder, A is
		// registered for death notice, and the manager marks X as running for "a". With a null
		// callback, only the manager is updated.
		Class cls = (Class) bundle.getSerializable("APP_CLASS");
		String[] appIds = bundle.getStringArray("APP_IDS");
		if(callback != null) {
			bindersByClass.put(cls, callback.asBinder());
			clientCallbacks.register(callback);
        }
		activityMgr.addClass2Running(appIds, cls);
		// Returns the result of checkBeforeBindServiceMessage, so the reply for flag 10005 is
		// null.
		return checkBeforeBindServiceMessage(cls);
	}
	
	/**
	 * @desc 绑定进程前检查消息
	 * @param cls
	 * @return
	 **/
	private Bundle checkBeforeBindServiceMessage(Class cls) {
        Logger.d("multi_process","MultiProcessService.MultiProcessServiceImpl.checkBeforeBindServiceMessage()");
		// Always returns null whatever cls is.
		return null;
	}
	
	/**
	 * @desc 关会话和进程运行
	 * @param bundle
	 * @param callback
	 **/
	public synchronized void endSessionAndStopClass(Bundle bundle, IMultiProcessClient callback) {
        Logger.d("multi_process","MultiProcessService.MultiProcessServiceImpl.endSessionAndStopClass()");
		if(bundle == null || bundle.isEmpty()) {
			return;
		}
		Class cls = (Class) bundle.getSerializable("APP_CLASS");
		// The class may be absent from the bundle. The map removal is skipped then, but the null
		// class is still passed to removeClass4Running below.
		if(cls != null) {
			bindersByClass.remove(cls);
		}
		if(callback != null) {
			// Unregistering here stops any later death notice for this client, so onCallbackDied
			// will not act for it.
			clientCallbacks.unregister(callback);
        }
		activityMgr.removeClass4Running(cls);
	}
	
	/**
	 * @desc 建会话
	 * @param bundle
	 * @param callback
	 **/
	public synchronized void startSession(Bundle bundle, IMultiProcessClient callback) {
        Logger.d("multi_process","MultiProcessService.MultiProcessServiceImpl.startSession()");
		if(bundle == null || bundle.isEmpty()) {
			return;
		}
		Class cls = (Class) bundle.getSerializable("APP_CLASS");
		// Needs both a class and a callback. Unlike startSessionAndRunClass, it does not mark
		// anything as running in activityMgr.
		if(cls != null && callback != null) {
			bindersByClass.put(cls, callback.asBinder());
			clientCallbacks.register(callback);
        }
	}
	
	/**
	 * @desc 关会话
	 * @param bundle
	 * @param callback
	 **/
	public synchronized void endSession(Bundle bundle, IMultiProcessClient callback) {
        Logger.d("multi_process","MultiProcessService.MultiProcessServiceImpl.endSession()");

		if(bundle == null || bundle.isEmpty()) {
			return;
		}
		Class cls = (Class) bundle.getSerializable("APP_CLASS");
		if(cls != null) {
			bindersByClass.remove(cls);
		}
		if(callback != null) {
			clientCallbacks.unregister(callback);
        }
		// Also stops the class in the manager, so flags 1001 and 1006 end up doing the same work.
		activityMgr.removeClass4Running(cls);
	}

	/**
	 * @desc 运行进程
	 * @param bundle
	 */
	public synchronized void runClass(Bundle bundle) {
        Logger.d("multi_process","MultiProcessService.MultiProcessServiceImpl.runClass()");

		if(bundle == null || bundle.isEmpty()) {
			return;
		}
		String appId = bundle.getString("appid");
		Class cls = (Class) bundle.getSerializable("APP_CLASS");
		// Wraps the single appid in a one-element array. No session or callback is recorded, so a
		// death of the caller will not stop this class.
		activityMgr.addClass2Running(new String[]{appId}, cls);
	}
	
	/**
	 * @desc 停止运行进程
	 * @param bundle
	 */
	public synchronized void stopRunClass(Bundle bundle) {
        Logger.d("multi_process","MultiProcessService.MultiProcessServiceImpl.stopRunClass()");

		if(bundle == null || bundle.isEmpty()) {
			return;
		}
		Class cls = (Class) bundle.getSerializable("APP_CLASS");
		// Changes only the manager. Any session entry for the class stays in bindersByClass and
		// clientCallbacks.
		activityMgr.removeClass4Running(cls);
	}
	
	/**
	 * @desc 停止运行进程(App处理)
	 * @param bundle
	 */
	public synchronized void stopRunClassByApp(Bundle bundle) {
        Logger.d("multi_process","MultiProcessService.MultiProcessServiceImpl.stopRunClassByApp()");

		if(bundle == null || bundle.isEmpty()) {
			return;
		}
		String appId = bundle.getString("appid");
		// Stops by app id rather than by class. The choice of classes is left to the manager.
		activityMgr.removeClass4RunningByApp(appId);
	}
	
	/**
	 * @desc 获取有效的进程Class
	 * @param bundle
	 * @return
	 */
	public synchronized Class getAvailableClass(Bundle bundle) {
        Logger.d("multi_process","MultiProcessService.MultiProcessServiceImpl.getAvailableClass()");

		if(bundle == null || bundle.isEmpty()) {
			return null;
		}
		String appId = bundle.getString("appid");
		// The lookup by app id is done entirely by the manager. Its result reaches the client
		// through the 1007 reply.
		return activityMgr.getAvailableClass(appId);
	}

	/**
	 * @desc 运行应用
	 * @param bundle
	 * @return
	 */
	public synchronized int startAppByMain(Bundle bundle) {
        Logger.d("multi_process","MultiProcessService.MultiProcessServiceImpl.startAppByMain()");

		if(bundle == null || bundle.isEmpty()) {
			return 0;
		}

		// The intent is null if the bundle has no "intent" key. The method returns 0 on every
		// path.
		Intent intent = bundle.getParcelable("intent");
		// 启动应用
		activityMgr.startAppByMain(intent);
		return 0;
	}

	/**
	 * @desc 移动进程堆栈到栈顶
	 * @param bundle
	 **/
	public synchronized void moveClass2StackTop(Bundle bundle) {
        Logger.d("multi_process","MultiProcessService.MultiProcessServiceImpl.moveClass2StackTop()");

		if(bundle == null || bundle.isEmpty()) {
			return;
		}
		String appId = bundle.getString("appid");
		activityMgr.getClass4RunningAppActivities(appId);
	}

}
