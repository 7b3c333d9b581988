/*
 * Defines a one-method binder interface through which a service hands a Bundle to a client, using
 * a stub and proxy pair. The receiving side extends Stub and implements updateInterview. The
 * sending side wraps the remote binder in Proxy through asInterface. Proxy writes the interface
 * token, a presence flag and the bundle, and onTransact reads them back in the same order, so the
 * two must change together.
 */
package com.dralalia.scb.interview;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IInterviewServiceCallback extends IInterface{

	public abstract class Stub extends Binder implements
			IInterviewServiceCallback {
		private static final String DESCRIPTOR = "com.dralalia.scb.interview.IInterviewServiceCallback";

		/**
		 * Transaction code shared by Proxy and onTransact; both sides must agree on it.
		 */
		static final int TRANSACTION_updateInterview = IBinder.FIRST_CALL_TRANSACTION;

		public Stub()
		{
			// Registers this object under DESCRIPTOR, so queryLocalInterface finds it for callers
			// in the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IInterviewServiceCallback interface,
		 * generating a proxy if needed.
		 */
		public static IInterviewServiceCallback asInterface(IBinder obj)
		{
			if ((obj == null))
			{
				return null;
			}
			// In the same process the binder is the stub itself, so it is returned directly and
			// nothing is parceled.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IInterviewServiceCallback)))
			{
				return (IInterviewServiceCallback) iin;
			}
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
				case TRANSACTION_updateInterview:
				{
					data.enforceInterface(DESCRIPTOR);
					// A zero flag means the caller sent a null bundle.
					Bundle bundle = (0 != data.readInt()) ? Bundle.CREATOR.createFromParcel(data) : null;
					this.updateInterview(bundle);
					if (bundle != null)
					{
						reply.writeInt(1);
						bundle.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
					}
					else
					{
						reply.writeInt(0);
					}
					return true;
				}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IInterviewServiceCallback {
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

			public String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}
			
			@Override
			public void updateInterview(Bundle bundle) throws RemoteException
			{
				Parcel _data = Parcel.obtain();

				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					// The leading 1 tells the stub that a bundle follows.
					_data.writeInt((bundle != null) ? 1 : 0);
					if (bundle != null)
						bundle.writeToParcel(_data, 0);
					// The call is one-way with no reply parcel, so it returns without waiting and
					// no remote error comes back.
					mRemote.transact(Stub.TRANSACTION_updateInterview, _data,
							null, FLAG_ONEWAY);
				}
				finally
				{
					_data.recycle();
				}
			}	
		}
	}

	public void updateInterview(Bundle bundle) throws RemoteException;

}
