/*
 * Defines the download service's binder interface. A caller gets its object from Stub.asInterface:
 * the Stub itself when service and caller share a process, otherwise a Proxy that packs each call
 * into a Parcel and transacts it. On the service side onTransact unpacks the same values in the
 * same order and calls the Stub's own method. Each of the three methods has its own transaction
 * code.
 */
package io.dcloud.appstream;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The download service's side: it fetches and installs app packages (the result comes as the
 * AppStreamUtils finish broadcast) and sends stream-app statistics.
 */
public interface IStreamDownloadService extends IInterface {
	void startDownload(String appid) throws RemoteException;

	void cancelDownload(String appid) throws RemoteException;

	/** StreamAppStatistics.commitStreamStatistic without the Context. */
	void commitPointData(String appid, String cacheAppStatus, String cacheAppStatusRept, int type, String param1, String param2) throws RemoteException;

	abstract class Stub extends Binder implements IStreamDownloadService {
		private static final String DESCRIPTOR = "io.dcloud.appstream.IStreamDownloadService";
		/**
		 * The codes are consecutive, and the range check in onTransact relies on that.
		 */
		static final int TRANSACTION_startDownload = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_cancelDownload = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_commitPointData = IBinder.FIRST_CALL_TRANSACTION + 2;

		public Stub() {
			// Registering the stub under DESCRIPTOR is what lets queryLocalInterface find it in
			// the same process.
			attachInterface(this, DESCRIPTOR);
		}

		/** The local stub in the same process, a proxy across processes, null for null. */
		public static IStreamDownloadService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IStreamDownloadService) {
				return (IStreamDownloadService) local;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code < TRANSACTION_startDownload || code > TRANSACTION_commitPointData) {
				return super.onTransact(code, data, reply, flags);
			}
			// Rejects a parcel whose interface token is not DESCRIPTOR; appid is read first for
			// every code.
			data.enforceInterface(DESCRIPTOR);
			String appid = data.readString();
			if (code == TRANSACTION_startDownload) {
				startDownload(appid);
			} else if (code == TRANSACTION_cancelDownload) {
				cancelDownload(appid);
			} else {
				// Java evaluates arguments left to right, so the reads follow the Proxy's write
				// order: two Strings, the int, then two Strings.
				commitPointData(appid, data.readString(), data.readString(), data.readInt(), data.readString(), data.readString());
			}
			// Marks success, so the Proxy's readException returns normally.
			reply.writeNoException();
			return true;
		}

		private static class Proxy implements IStreamDownloadService {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			public void startDownload(String appid) throws RemoteException {
				call(TRANSACTION_startDownload, appid);
			}

			public void cancelDownload(String appid) throws RemoteException {
				call(TRANSACTION_cancelDownload, appid);
			}

			public void commitPointData(String appid, String cacheAppStatus, String cacheAppStatusRept, int type, String param1, String param2) throws RemoteException {
				call(TRANSACTION_commitPointData, appid, cacheAppStatus, cacheAppStatusRept, type, param1, param2);
			}

			/** Writes the arguments in order (Strings and ints) and waits for the reply. */
			private void call(int code, Object... args) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					for (Object arg : args) {
						if (arg instanceof Integer) {
							// Any argument that is not an Integer is cast to String, so only
							// Strings and ints may be passed; a null is written as a null String.
							data.writeInt((Integer) arg);
						} else {
							data.writeString((String) arg);
						}
					}
					// Flags 0 makes the call synchronous; readException then rethrows an exception
					// the service wrote into the reply.
					remote.transact(code, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
