/*
 * Binder interface through which a client process sends a bundle to the multi-process service. The
 * client also passes its own IMultiProcessClient binder, so the service can call it back, and gets
 * a bundle in reply. Stub unpacks calls in the service's process. Proxy packs them in the caller's
 * process. writeBundle keeps one presence-flag layout for bundles in both directions, and
 * IMultiProcessClient's proxy uses it too.
 */
package io.dcloud.multiprocess.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The multi-process service's side: a client sends it a bundle with its FLAG and answers to its
 * own messages through cb.
 */
public interface IMultiProcessServer extends IInterface {
	Bundle onClientSendData2Server(Bundle data, IMultiProcessClient cb) throws RemoteException;

	abstract class Stub extends Binder implements IMultiProcessServer {
		private static final String DESCRIPTOR = "io.dcloud.multiprocess.aidl.IMultiProcessServer";
		static final int TRANSACTION_onClientSendData2Server = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** The local stub in the same process, a proxy across processes, null for null. */
		public static IMultiProcessServer asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IMultiProcessServer) {
				return (IMultiProcessServer) local;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code != TRANSACTION_onClientSendData2Server) {
				return super.onTransact(code, data, reply, flags);
			}
			data.enforceInterface(DESCRIPTOR);
			Bundle arg = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
			// The callback comes as a strong binder. asInterface turns it into the local stub in
			// the same process, a Proxy across processes, or null when none was sent.
			IMultiProcessClient cb = IMultiProcessClient.Stub.asInterface(data.readStrongBinder());
			Bundle result = onClientSendData2Server(arg, cb);
			reply.writeNoException();
			// The reply bundle uses the same presence flag, so a null result reaches the caller as
			// null.
			writeBundle(reply, result);
			return true;
		}

		/**
		 * Layout is 1 followed by the bundle, or 0 alone for null. Readers check the int before
		 * creating a Bundle.
		 */
		static void writeBundle(Parcel parcel, Bundle bundle) {
			if (bundle != null) {
				parcel.writeInt(1);
				bundle.writeToParcel(parcel, 0);
			} else {
				parcel.writeInt(0);
			}
		}

		private static class Proxy implements IMultiProcessServer {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public Bundle onClientSendData2Server(Bundle bundle, IMultiProcessClient cb) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					writeBundle(data, bundle);
					// A null callback is written as a null binder, which the stub reads back as
					// null.
					data.writeStrongBinder(cb != null ? cb.asBinder() : null);
					remote.transact(TRANSACTION_onClientSendData2Server, data, reply, 0);
					reply.readException();
					// The reply is read in the order onTransact wrote it: exception header,
					// presence int, bundle.
					return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
