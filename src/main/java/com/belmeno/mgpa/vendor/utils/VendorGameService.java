/*
 * Declares the two calls a bridge makes on a vendor's game service, along with their binder
 * plumbing. Stub.asInterface turns a bound IBinder into this interface. Across processes, the
 * Proxy writes the token and one argument and then transacts. The service's Stub.onTransact checks
 * the token, reads the argument and calls its own implementation.
 */
package com.belmeno.mgpa.vendor.utils;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A maker's game service that the binder bridges bind, as the aidl tool writes it: it takes
 * the bridge's callback binder and the game information.
 */
public interface VendorGameService extends IInterface {
    void registerCallback(IBinder callback) throws RemoteException;

    void updateGameInfo(String gameInfo) throws RemoteException;

    abstract class Stub extends Binder implements VendorGameService {
        /**
         * Both sides must use this exact token: the proxy writes it first, and enforceInterface
         * rejects a parcel whose token differs.
         */
        static final String DESCRIPTOR = "com.belmeno.mgpa.vendor.utils.VendorGameService";
        /**
         * Proxy and service must agree on these numbers: registerCallback is the first call code,
         * and updateGameInfo is the next.
         */
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_updateGameInfo = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static VendorGameService asInterface(IBinder binder) {
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A binder from the same process hands back the Stub itself with no parceling; any
            // other binder is wrapped in a Proxy.
            return local instanceof VendorGameService ? (VendorGameService) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_registerCallback) {
                data.enforceInterface(DESCRIPTOR);
                registerCallback(data.readStrongBinder());
            } else if (code == TRANSACTION_updateGameInfo) {
                data.enforceInterface(DESCRIPTOR);
                updateGameInfo(data.readString());
            } else {
                return super.onTransact(code, data, reply, flags);
            }
            // Marks the reply as having no exception, which is what the proxy's readException
            // expects to find.
            reply.writeNoException();
            return true;
        }

        static class Proxy implements VendorGameService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void registerCallback(IBinder callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(callback);
                    // Flag 0 makes the call two-way: it blocks until the service has replied, and
                    // readException then rethrows any exception the service wrote.
                    remote.transact(TRANSACTION_registerCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void updateGameInfo(String gameInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(gameInfo);
                    remote.transact(TRANSACTION_updateGameInfo, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
