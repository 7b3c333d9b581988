/*
 * Carries two callback calls, beginUpdate and processUpdate, across process boundaries with
 * Android Binder. A caller turns an IBinder into this interface with asInterface, which returns
 * the local object when it lives in the same process and otherwise a Proxy. The Proxy writes each
 * call into a Parcel with the interface token and a transaction code. The Stub's onTransact reads
 * that code, checks the token and calls the matching method on the implementation.
 */
package com.dralalia.scb.request;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * A client can implement this on their objects and pass it along to the service,
 * so it may send updates to a client. 
 */
public interface IRequestServiceCallback extends IInterface
{
    public static abstract class Stub extends Binder implements IRequestServiceCallback
    {
        /**
         * Both sides use this token: Proxy writes it first in each parcel and the Stub checks it,
         * so it must be the same string in both processes.
         */
        private static final String DESCRIPTOR = "com.dralalia.scb.request.IRequestServiceCallback";
        /**
         * The codes are offsets from FIRST_CALL_TRANSACTION, and the Proxy and Stub must agree on
         * them; renumbering one side sends calls to the wrong method.
         */
        static final int TRANSACTION_beginUpdate = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_processUpdate = IBinder.FIRST_CALL_TRANSACTION + 1;
        
        public Stub()
        {
            // Registering the descriptor lets queryLocalInterface in asInterface return this
            // object directly inside the same process.
            this.attachInterface(this, DESCRIPTOR);
        }
        
        public static IRequestServiceCallback asInterface(IBinder binder)
        {
            if(binder == null)
                return null;
            
            // This returns non-null only when the binder is a local Stub registered with the same
            // descriptor.
            IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
            
            if((iface != null) && (iface instanceof IRequestServiceCallback))
                return (IRequestServiceCallback)iface;
            
            // The binder belongs to another process, so each call on the returned object is
            // marshalled and sent through transact.
            return new Proxy(binder);
        }
        
        @Override
        public IBinder asBinder()
        {
            return this;
        }
        
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch(code)
            {
                // Answers the framework's descriptor query by writing the token into the reply.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                
                case TRANSACTION_beginUpdate:
                    // Throws SecurityException if the parcel does not begin with this interface's
                    // token.
                    data.enforceInterface(DESCRIPTOR);
                    this.beginUpdate();
                    return true;
                    
                case TRANSACTION_processUpdate:
                    data.enforceInterface(DESCRIPTOR);
                    // The int is the flag the Proxy wrote: for example, 1 reads a Bundle from the
                    // rest of the parcel, and 0 passes null to processUpdate.
                    Bundle b0 = (0 != data.readInt()) ? Bundle.CREATOR.createFromParcel(data) : null;
                    this.processUpdate(b0);
                    if(b0 != null)
                    {
                        reply.writeInt(1);
                        b0.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                    {
                        reply.writeInt(0);
                    }
                    return true;
            }
            
            // Codes not handled above fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
        
        private static class Proxy implements IRequestServiceCallback
        {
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
            public void beginUpdate() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // FLAG_ONEWAY makes transact return without waiting for the remote side, so no
                    // reply parcel is passed and remote results never come back.
                    mRemote.transact(TRANSACTION_beginUpdate, data, null, FLAG_ONEWAY);
                }
                finally
                {
                    // Returning the parcel to the pool in finally also runs when transact throws.
                    data.recycle();
                }
            }
            
            @Override
            public void processUpdate(Bundle data) throws RemoteException
            {
                Parcel d = Parcel.obtain();
                try
                {
                    d.writeInterfaceToken(DESCRIPTOR);
                    // The flag 1 tells the stub that a Bundle follows; 0 means there is none.
                    d.writeInt((data != null) ? 1 : 0);
                    if(data != null)
                        data.writeToParcel(d, 0);
                    mRemote.transact(TRANSACTION_processUpdate, d, null, FLAG_ONEWAY);
                }
                finally
                {
                    d.recycle();
                }
            }
        }
    }
    
    /**
     * Begin processing of an incoming request update.
     */
    public void beginUpdate() throws RemoteException;
    
    /**
     * Process the contents contained in the bundle.
     * 
     * @param data The update data.
     * @throws RemoteException
     */
    public void processUpdate(Bundle data) throws RemoteException;
}
