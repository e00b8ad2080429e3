/*
 * Defines the binder calls of the game service and both ends of them. Stub decodes incoming
 * transactions and calls the methods a local service implements, while Proxy encodes the same
 * calls into Parcels and sends them to a remote binder. Both sides share one descriptor and six
 * transaction codes, counted up from FIRST_CALL_TRANSACTION in method order, so the order of the
 * constants must match the service on the other side.
 */
package com.belmeno.mgpa.vendor.utils;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The COSA game service's interface, as the aidl tool writes it.
 */
public interface CosaGameSdkService extends IInterface {
    boolean registerCallback(CosaSdkCallback callback) throws RemoteException;

    String getVersion() throws RemoteException;

    String sendGameData(String gameInfo) throws RemoteException;

    void setGameCallback() throws RemoteException;

    String getSdkInfo() throws RemoteException;

    void updateGameInfo(String gameInfo) throws RemoteException;

    abstract class Stub extends Binder implements CosaGameSdkService {
        /**
         * Written as the interface token by Proxy and checked by enforceInterface in Stub; a
         * mismatch makes the call fail.
         */
        static final String DESCRIPTOR = "com.oplus.cosa.gamemanagersdk.ICosaGameSdkService";
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getVersion = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_sendGameData = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_setGameCallback = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getSdkInfo = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_updateGameInfo = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            // attachInterface lets queryLocalInterface on this binder return the Stub itself to
            // callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes outside the six, such as INTERFACE_TRANSACTION, go to Binder's own handling.
            if (code < TRANSACTION_registerCallback || code > TRANSACTION_updateGameInfo) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_registerCallback:
                    // The caller wrote the callback as a strong binder. asInterface turns it into
                    // the local callback or a Proxy, and the answer goes back as 1 or 0.
                    boolean registered = registerCallback(CosaSdkCallback.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(registered ? 1 : 0);
                    return true;
                case TRANSACTION_getVersion:
                    String version = getVersion();
                    reply.writeNoException();
                    reply.writeString(version);
                    return true;
                case TRANSACTION_sendGameData:
                    String answer = sendGameData(data.readString());
                    reply.writeNoException();
                    reply.writeString(answer);
                    return true;
                case TRANSACTION_setGameCallback:
                    setGameCallback();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getSdkInfo:
                    String sdkInfo = getSdkInfo();
                    reply.writeNoException();
                    reply.writeString(sdkInfo);
                    return true;
                // Only TRANSACTION_updateGameInfo reaches here, because the range check let
                // through just six codes and five of them have cases.
                default:
                    updateGameInfo(data.readString());
                    reply.writeNoException();
                    return true;
            }
        }

        /** Calls a service in another process through its binder. */
        public static class Proxy implements CosaGameSdkService {
            private final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Every call goes through here: the token first, then at most one argument, which is
             * the binder if one is given, else the string if it is not null.
             */
            private Parcel call(int code, String arg, IBinder binder) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (binder != null) {
                        data.writeStrongBinder(binder);
                    } else if (arg != null) {
                        data.writeString(arg);
                    }
                    // Flag 0 makes the call wait for the reply, and readException rethrows an
                    // exception the service wrote before any result is read.
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } finally {
                    // Only the request parcel is recycled here; the reply goes back to the caller,
                    // which reads its result and recycles it.
                    data.recycle();
                }
            }

            @Override
            public boolean registerCallback(CosaSdkCallback callback) throws RemoteException {
                Parcel reply = call(TRANSACTION_registerCallback, null, callback);
                // The service writes true as 1 and false as 0, so any nonzero int reads as true.
                boolean registered = reply.readInt() != 0;
                reply.recycle();
                return registered;
            }

            @Override
            public String getVersion() throws RemoteException {
                Parcel reply = call(TRANSACTION_getVersion, null, null);
                String version = reply.readString();
                reply.recycle();
                return version;
            }

            @Override
            public String sendGameData(String gameInfo) throws RemoteException {
                Parcel reply = call(TRANSACTION_sendGameData, gameInfo, null);
                String answer = reply.readString();
                reply.recycle();
                return answer;
            }

            @Override
            public void setGameCallback() throws RemoteException {
                // There is nothing to read back, so the reply is recycled at once.
                call(TRANSACTION_setGameCallback, null, null).recycle();
            }

            @Override
            public String getSdkInfo() throws RemoteException {
                Parcel reply = call(TRANSACTION_getSdkInfo, null, null);
                String sdkInfo = reply.readString();
                reply.recycle();
                return sdkInfo;
            }

            @Override
            public void updateGameInfo(String gameInfo) throws RemoteException {
                call(TRANSACTION_updateGameInfo, gameInfo, null).recycle();
            }
        }
    }
}
