package com.belmeno.mgpa.vendor.services;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.belmeno.mgpa.vendor.utils.VendorGameService;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a phone maker's game service over binder (a system service, not here): it
 * keeps the callbacks registered with it and the game information it is sent, and calls every
 * callback's systemCallBack through its binder.
 */
public class VendorGameServiceStub extends VendorGameService.Stub {
    public final List<String> gameInfo = new ArrayList<>();
    private final List<IBinder> callbacks = new ArrayList<>();

    @Override
    public void registerCallback(IBinder callback) {
        callbacks.add(callback);
    }

    @Override
    public void updateGameInfo(String info) {
        gameInfo.add(info);
    }

    /** Calls systemCallBack(type, value) on every registered callback, as the system does. */
    public void callBack(String type, String value) throws RemoteException {
        for (IBinder callback : callbacks) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(callback.getInterfaceDescriptor());
                data.writeString(type);
                data.writeString(value);
                callback.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }
}
