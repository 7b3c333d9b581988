/*
 * Binder plumbing for two calls: Stub receives them in the service, and Proxy parcels them for a
 * remote binder. asInterface chooses between a local object and a Proxy. Both calls are one-way,
 * so a client's register or unregister returns without waiting for the service.
 */
package com.dralalia.scb.interview;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of InterviewService: clients register a callback to receive interview results.
 */
public interface IInterviewService extends IInterface{

	public abstract class Stub extends Binder implements
			IInterviewService {
		/**
		 * Sent by Proxy as the interface token and checked by enforceInterface, so both sides must
		 * use the same string.
		 */
		private static final String DESCRIPTOR = "com.dralalia.scb.interview.IInterviewService";

		/**
		 * These codes are shared by Proxy and onTransact; changing one side alone sends calls to
		 * the wrong method.
		 */
		static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub()
		{
			// Lets queryLocalInterface find this object, so a client in the same process skips
			// parceling.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IInterviewService interface,
		 * generating a proxy if needed.
		 */
		public static IInterviewService asInterface(IBinder obj)
		{
			if ((obj == null))
			{
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IInterviewService)))
			{
				return (IInterviewService) iin;
			}
			// Any other binder is remote and is wrapped in a Proxy.
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException
		{
			switch (code)
			{
				case INTERFACE_TRANSACTION:
				{
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_registerCallback:
				{
					// enforceInterface throws SecurityException when the token differs from
					// DESCRIPTOR, before the callback is read.
					data.enforceInterface(DESCRIPTOR);
					this.registerCallback(IInterviewServiceCallback.Stub.asInterface(data.readStrongBinder()));
					// Nothing is written to reply, matching the one-way call from Proxy.
					return true;
				}
				case TRANSACTION_unregisterCallback:
				{
					data.enforceInterface(DESCRIPTOR);
					this.unregisterCallback(IInterviewServiceCallback.Stub.asInterface(data.readStrongBinder()));
					return true;
				}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IInterviewService {
			private IBinder mRemote;

			Proxy(IBinder remote)
			{
				mRemote = remote;
			}

			@Override
			public IBinder asBinder()
			{
				return mRemote;
			}

			@Override
			public void registerCallback(IInterviewServiceCallback cb) throws RemoteException
			{
				transactCallback(Stub.TRANSACTION_registerCallback, cb);
			}

			@Override
			public void unregisterCallback(IInterviewServiceCallback cb) throws RemoteException
			{
				transactCallback(Stub.TRANSACTION_unregisterCallback, cb);
			}

			private void transactCallback(int code, IInterviewServiceCallback cb) throws RemoteException
			{
				Parcel _data = Parcel.obtain();

				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((cb != null) ? cb.asBinder() : null);
					mRemote.transact(code, _data, null, FLAG_ONEWAY);
				}
				finally
				{
					// Recycled in finally so the pooled Parcel goes back even when transact
					// throws.
					_data.recycle();
				}
			}
		}
	}

	public void registerCallback(IInterviewServiceCallback cb) throws RemoteException;

	public void unregisterCallback(IInterviewServiceCallback cb) throws RemoteException;

}
