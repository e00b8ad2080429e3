/*
 * Receives system events from a binder protocol v2 service as pairs of strings; the Stub unpacks
 * each incoming call and passes it to the implementation's systemCallBack.
 */
package com.belmeno.mgpa.vendorsdk.v2_0;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The callback a binder protocol v2 service calls with system events, as the aidl tool writes it.
 */
public interface ICallBack extends IInterface {
    void systemCallBack(String type, String value) throws RemoteException;

    abstract class Stub extends Binder implements ICallBack {
        static final String DESCRIPTOR = "com.belmeno.mgpa.vendorsdk.v2_0.ICallBack";
        static final int TRANSACTION_systemCallBack = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_systemCallBack) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            // The type is read before the value, so the sender must write them in that order.
            systemCallBack(data.readString(), data.readString());
            // A one-way call arrives with no reply parcel, so nothing is written in that case.
            if (reply != null) {
                reply.writeNoException();
            }
            return true;
        }
    }
}
