package com.belmeno.mgpa.vendor.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.belmeno.mgpa.vendor.utils.CosaGameSdkService;
import com.belmeno.mgpa.vendor.utils.CosaSdkCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for OPPO's COSA game service (a system service of the phone, not here): it keeps
 * the game data and information it is sent, answers with its version and SDK information, and
 * fires its scene, scene-switch, user-config and coordinate events at the registered callback.
 */
public class CosaGameService extends CosaGameSdkService.Stub {
    public final List<String> received = new ArrayList<>();
    private CosaSdkCallback callback;
    private boolean gameCallbackSet;

    @Override
    public boolean registerCallback(CosaSdkCallback callback) {
        this.callback = callback;
        return callback != null;
    }

    @Override
    public String getVersion() throws RemoteException {
        return "2.0";
    }

    @Override
    public String sendGameData(String gameInfo) {
        received.add(gameInfo);
        return "{\"received\":" + received.size() + "}";
    }

    @Override
    public void setGameCallback() {
        gameCallbackSet = true;
    }

    @Override
    public String getSdkInfo() {
        return "{\"sdk\":\"cosa\",\"gameCallback\":" + gameCallbackSet + "}";
    }

    @Override
    public void updateGameInfo(String gameInfo) {
        received.add(gameInfo);
    }

    /** Sends the four events to the registered callback. */
    public void fireEvents(int scene, boolean set, String userConfig, float coordinate) throws RemoteException {
        callback.noticeScene(scene);
        callback.setScene(set);
        callback.noticeUserConfig(userConfig);
        callback.setGameCoordinate(coordinate);
    }

    /**
     * A binder of this service as another process sees it: calls go through transactions, and a
     * callback registered through it arrives as a binder without its local object.
     */
    public IBinder remoteBinder() {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                if (code != IBinder.FIRST_CALL_TRANSACTION) {
                    return CosaGameService.this.onTransact(code, data, reply, flags);
                }
                // registerCallback
                String descriptor = CosaGameService.this.getInterfaceDescriptor();
                Parcel crossed = Parcel.obtain();
                try {
                    data.enforceInterface(descriptor);
                    crossed.writeInterfaceToken(descriptor);
                    crossed.writeStrongBinder(remote(data.readStrongBinder()));
                    crossed.setDataPosition(0);
                    return CosaGameService.this.onTransact(code, crossed, reply, flags);
                } finally {
                    crossed.recycle();
                }
            }
        };
    }

    /** A binder that only passes transactions on to the given one. */
    private static IBinder remote(final IBinder local) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return local.transact(code, data, reply, flags);
            }
        };
    }
}
