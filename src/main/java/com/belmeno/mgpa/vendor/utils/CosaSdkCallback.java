package com.belmeno.mgpa.vendor.utils;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The callback registered with the COSA game service, which calls it with its events.
 */
public abstract class CosaSdkCallback extends Binder implements IInterface {
    public static final String DESCRIPTOR = "com.oplus.cosa.gamemanagersdk.ICosaSdkCallback";

    public CosaSdkCallback() {
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    public abstract void noticeScene(int scene);

    public abstract void setScene(boolean set);

    public abstract void noticeUserConfig(String config);

    public abstract void setGameCoordinate(float coordinate);
}
