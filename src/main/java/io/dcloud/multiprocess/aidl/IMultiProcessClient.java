/*
 * Binder interface through which the multi-process service sends a bundle to an app activity's
 * process and gets an int back. Stub runs in the receiving process: onTransact unpacks the parcel
 * and calls the implementation. Proxy runs in the calling process and writes the same layout:
 * interface token, a presence int (1 then the bundle, 0 for null) written by
 * IMultiProcessServer.Stub.writeBundle, then the reply's exception header and int. Both sides must
 * keep this order.
 */
package io.dcloud.multiprocess.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * An app activity's side: the multi-process service sends it a bundle with its FLAG and gets an
 * int back.
 */
public interface IMultiProcessClient extends IInterface {
	int onServerSendData2Client(Bundle data) throws RemoteException;

	abstract class Stub extends Binder implements IMultiProcessClient {
		private static final String DESCRIPTOR = "io.dcloud.multiprocess.aidl.IMultiProcessClient";
		/**
		 * Proxy sends this code and onTransact checks it, so the two must match.
		 */
		static final int TRANSACTION_onServerSendData2Client = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** The local stub in the same process, a proxy across processes, null for null. */
		public static IMultiProcessClient asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IMultiProcessClient) {
				return (IMultiProcessClient) local;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code != TRANSACTION_onServerSendData2Client) {
				return super.onTransact(code, data, reply, flags);
			}
			data.enforceInterface(DESCRIPTOR);
			// The int written by writeBundle says whether a bundle follows; 0 gives the
			// implementation null.
			Bundle arg = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
			int result = onServerSendData2Client(arg);
			// Proxy calls readException before readInt, so the exception header must come first.
			reply.writeNoException();
			reply.writeInt(result);
			return true;
		}

		private static class Proxy implements IMultiProcessClient {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public int onServerSendData2Client(Bundle bundle) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					IMultiProcessServer.Stub.writeBundle(data, bundle);
					// Flags 0 make a blocking two-way call, so the reply holds the result when
					// transact returns.
					remote.transact(TRANSACTION_onServerSendData2Client, data, reply, 0);
					reply.readException();
					return reply.readInt();
				} finally {
					// The finally block returns both parcels to the pool even when transact or
					// readException throws.
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
