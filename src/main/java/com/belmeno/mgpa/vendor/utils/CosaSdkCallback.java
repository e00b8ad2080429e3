/*
 * Carries the game service's four event calls across processes. The side that gets the callback
 * binder wraps it with asInterface; a Proxy writes each event into a Parcel and transacts it. The
 * receiving subclass gets the event in onTransact, which decodes the argument and calls the
 * matching abstract method. Proxy extends this class, so both ends share one type.
 */
package com.belmeno.mgpa.vendor.utils;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The callback registered with the COSA game service, which calls it with its events, as the
 * aidl tool writes it.
 */
public abstract class CosaSdkCallback extends Binder implements IInterface {
    public static final String DESCRIPTOR = "com.oplus.cosa.gamemanagersdk.ICosaSdkCallback";
    /**
     * Four codes, counted up from FIRST_CALL_TRANSACTION in method order; the other side must use
     * the same numbers.
     */
    static final int TRANSACTION_noticeScene = IBinder.FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_setScene = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_noticeUserConfig = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_setGameCoordinate = IBinder.FIRST_CALL_TRANSACTION + 3;

    public CosaSdkCallback() {
        attachInterface(this, DESCRIPTOR);
    }

    /** The local callback in the same process, else a Proxy that calls it through the binder. */
    public static CosaSdkCallback asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        // For a binder from another process, queryLocalInterface returns null, so a Proxy wraps
        // it.
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        return local instanceof CosaSdkCallback ? (CosaSdkCallback) local : new Proxy(binder);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes outside the four go to Binder's own handling.
        if (code < TRANSACTION_noticeScene || code > TRANSACTION_setGameCoordinate) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        switch (code) {
            case TRANSACTION_noticeScene:
                noticeScene(data.readInt());
                break;
            case TRANSACTION_setScene:
                // The boolean travels as an int, and any nonzero value reads as true.
                setScene(data.readInt() != 0);
                break;
            case TRANSACTION_noticeUserConfig:
                noticeUserConfig(data.readString());
                break;
            // Only TRANSACTION_setGameCoordinate gets here after the range check.
            default:
                setGameCoordinate(data.readFloat());
                break;
        }
        // Written after the handler returns and carries no result, so the caller's readException
        // finds no error.
        reply.writeNoException();
        return true;
    }

    public abstract void noticeScene(int scene) throws RemoteException;

    public abstract void setScene(boolean set) throws RemoteException;

    public abstract void noticeUserConfig(String config) throws RemoteException;

    public abstract void setGameCoordinate(float coordinate) throws RemoteException;

    /** Calls a callback in another process through its binder. */
    public static class Proxy extends CosaSdkCallback {
        private final IBinder remote;

        public Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        /**
         * Waits for the reply with flag 0 and rethrows a remote exception through readException.
         * Both parcels are recycled even when that throws, so each data parcel from start is used
         * once.
         */
        private void call(int code, Parcel data) throws RemoteException {
            Parcel reply = Parcel.obtain();
            try {
                remote.transact(code, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        /**
         * Every call begins with the token that enforceInterface checks on the receiving side.
         */
        private static Parcel start() {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken(DESCRIPTOR);
            return data;
        }

        @Override
        public void noticeScene(int scene) throws RemoteException {
            Parcel data = start();
            data.writeInt(scene);
            call(TRANSACTION_noticeScene, data);
        }

        @Override
        public void setScene(boolean set) throws RemoteException {
            Parcel data = start();
            // Written as 1 or 0 to match the int read in onTransact.
            data.writeInt(set ? 1 : 0);
            call(TRANSACTION_setScene, data);
        }

        @Override
        public void noticeUserConfig(String config) throws RemoteException {
            Parcel data = start();
            data.writeString(config);
            call(TRANSACTION_noticeUserConfig, data);
        }

        @Override
        public void setGameCoordinate(float coordinate) throws RemoteException {
            Parcel data = start();
            data.writeFloat(coordinate);
            call(TRANSACTION_setGameCoordinate, data);
        }
    }
}
