/*
 * Binder interface with three one-way calls: registering an IRequestServiceCallback, unregistering
 * one, and reset. A client calls Stub.asInterface on the service binder. In the same process it
 * gets the service object itself; otherwise it gets a Proxy that writes each call into a Parcel
 * and sends it with a code, which onTransact in the Stub maps back to the method.
 */
package com.dralalia.scb.request;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of SCBRequestService: clients register a callback for its updates and may
 * ask it to restart polling.
 */
public interface IRequestService extends IInterface
{
    public static abstract class Stub extends Binder implements IRequestService
    {
        /**
         * Written first into every outgoing Parcel and checked on arrival, so both ends must use
         * this exact string.
         */
        private static final String DESCRIPTOR = "com.dralalia.scb.request.IRequestService";
        /**
         * Consecutive codes counted from FIRST_CALL_TRANSACTION; Proxy and onTransact must agree
         * on each one.
         */
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_reset = IBinder.FIRST_CALL_TRANSACTION + 2;
        
        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }
        
        public static IRequestService asInterface(IBinder binder)
        {
            // A null binder gives a null interface rather than a Proxy around nothing.
            if(binder == null)
                return null;
            
            IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
            
            // Non-null only when the binder is the Stub attached in this process, so local calls
            // skip parceling.
            if((iface != null) && (iface instanceof IRequestService))
                return (IRequestService)iface;
            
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
                // Answers a query for the interface name with the descriptor.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                
                case TRANSACTION_registerCallback:
                    data.enforceInterface(DESCRIPTOR);
                    this.registerCallback(IRequestServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                    
                case TRANSACTION_unregisterCallback:
                    data.enforceInterface(DESCRIPTOR);
                    this.unregisterCallback(IRequestServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                    
                // reset carries no arguments; only the token is checked before the call.
                case TRANSACTION_reset:
                    data.enforceInterface(DESCRIPTOR);
                    this.reset();
                    return true;
            }
            
            // Codes not handled here go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
        
        private static class Proxy implements IRequestService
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
            
            /** Sends the callback's binder (or null) with the given transaction code. */
            private void transactCallback(int code, IRequestServiceCallback cb) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder.
                    data.writeStrongBinder((cb != null) ? cb.asBinder() : null);
                    // FLAG_ONEWAY with no reply Parcel means transact returns without waiting, and
                    // nothing the service does comes back to the caller.
                    mRemote.transact(code, data, null, FLAG_ONEWAY);
                }
                finally
                {
                    // Recycled in finally so the Parcel returns to the pool even if transact
                    // throws.
                    data.recycle();
                }
            }
            
            @Override
            public void registerCallback(IRequestServiceCallback cb) throws RemoteException
            {
                transactCallback(TRANSACTION_registerCallback, cb);
            }
            
            @Override
            public void unregisterCallback(IRequestServiceCallback cb) throws RemoteException
            {
                transactCallback(TRANSACTION_unregisterCallback, cb);
            }
            
            @Override
            public void reset() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the interface token is written, since the Stub reads nothing else for
                    // reset.
                    mRemote.transact(TRANSACTION_reset, data, null, FLAG_ONEWAY);
                }
                finally
                {
                    data.recycle();
                }
            }
        }
    }
    
    /**
     * Registers a callback that is told of each update.
     */
    public void registerCallback(IRequestServiceCallback cb) throws RemoteException;
    
    /**
     * Removes a callback registered before.
     */
    public void unregisterCallback(IRequestServiceCallback cb) throws RemoteException;
    
    /**
     * Restarts polling with the current request rate.
     */
    public void reset() throws RemoteException;
}
