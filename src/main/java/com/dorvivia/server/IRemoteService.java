/*
 * Defines a Binder call contract with three operations: read memory usage, enable database
 * logging, and export a database by name. On the client side, Proxy turns each call into a parcel,
 * sends it under a numeric transaction code and reads back the reply. On the service side,
 * Stub.onTransact decodes the parcel by that code and calls the abstract methods a service
 * implements. asInterface chooses between the in-process object and a Proxy. Both sides must agree
 * on the descriptor, the codes, and the order of values inside each parcel.
 */
package com.dorvivia.server;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteService extends IInterface {

	static abstract class Stub extends Binder implements IRemoteService {
		/**
		 * Written as the interface token by every Proxy call and checked by enforceInterface in
		 * onTransact, so a mismatch makes the service reject the call.
		 */
		private static final String DESCRIPTOR = "com.dorvivia.server.IRemoteService";
		/**
		 * Proxy and onTransact share these codes, so renumbering one without the other sends calls
		 * to the wrong method.
		 */
		static final int TRANSACTION_enableLogDB = 2;
		static final int TRANSACTION_exportDatabseToSdcard = 3;
		static final int TRANSACTION_getMemoryUsage = 1;

		private static class Proxy implements IRemoteService {
			private IBinder mRemote;

			Proxy(IBinder binder) {
				this.mRemote = binder;
			}

			public IBinder asBinder() {
				return this.mRemote;
			}

			public void enableLogDB() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(Stub.DESCRIPTOR);
					// Flag 0 makes this a blocking call that waits for the reply parcel.
					this.mRemote.transact(Stub.TRANSACTION_enableLogDB, data, reply, 0);
					// Rethrows an exception reported by the service before any result is read.
					reply.readException();
				} finally {
					// Runs even when transact throws, so both pooled parcels are always returned.
					reply.recycle();
					data.recycle();
				}
			}

			public String exportDatabseToSdcard(String dbName) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(Stub.DESCRIPTOR);
					// Must stay in step with the single readString in onTransact.
					data.writeString(dbName);
					this.mRemote.transact(Stub.TRANSACTION_exportDatabseToSdcard, data, reply, 0);
					reply.readException();
					return reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public String getInterfaceDescriptor() {
				return Stub.DESCRIPTOR;
			}

			public double getMemoryUsage() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(Stub.DESCRIPTOR);
					this.mRemote.transact(Stub.TRANSACTION_getMemoryUsage, data, reply, 0);
					reply.readException();
					return reply.readDouble();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}

		public Stub() {
			// Registers this object so queryLocalInterface finds it when the caller is in the same
			// process.
			attachInterface(this, DESCRIPTOR);
		}

		public static IRemoteService asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
			// An in-process caller gets the object itself and skips parcels; any other binder is
			// wrapped in a Proxy.
			return (localInterface == null || !(localInterface instanceof IRemoteService)) ? new Proxy(binder) : (IRemoteService) localInterface;
		}

		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case TRANSACTION_getMemoryUsage:
				data.enforceInterface(DESCRIPTOR);
				double memoryUsage = getMemoryUsage();
				// The success header must come before the result, because Proxy calls
				// readException before reading the value.
				reply.writeNoException();
				reply.writeDouble(memoryUsage);
				return true;
			case TRANSACTION_enableLogDB:
				data.enforceInterface(DESCRIPTOR);
				enableLogDB();
				reply.writeNoException();
				return true;
			case TRANSACTION_exportDatabseToSdcard:
				data.enforceInterface(DESCRIPTOR);
				String exportDatabseToSdcard = exportDatabseToSdcard(data.readString());
				reply.writeNoException();
				reply.writeString(exportDatabseToSdcard);
				return true;
			// Answers descriptor queries without checking a token.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			default:
				return super.onTransact(code, data, reply, flags);
			}
		}
	}

	void enableLogDB() throws RemoteException;

	String exportDatabseToSdcard(String dbName) throws RemoteException;

	double getMemoryUsage() throws RemoteException;
}
