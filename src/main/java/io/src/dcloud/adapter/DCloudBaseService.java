package io.src.dcloud.adapter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the runtime's services: onCreate, onBind and onDestroy hand on to the *Impl hooks.
 */
public class DCloudBaseService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
		// The hook runs after super.onCreate, so the service is fully set up inside it.
		onCreateImpl();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return onBindImpl(intent);
	}

	@Override
	public void onDestroy() {
		// The teardown hook runs before super.onDestroy, while the service is still intact.
		onDestroyImpl();
		super.onDestroy();
	}

	public void onCreateImpl() {
	}

	public IBinder onBindImpl(Intent intent) {
		// A null binder means clients cannot bind unless a subclass overrides this.
		return null;
	}

	public void onDestroyImpl() {
	}
}
