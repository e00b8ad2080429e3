package com.belmeno.mgpa.vendor.services;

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
    public void fireEvents(int scene, boolean set, String userConfig, float coordinate) {
        callback.noticeScene(scene);
        callback.setScene(set);
        callback.noticeUserConfig(userConfig);
        callback.setGameCoordinate(coordinate);
    }

    /** A binder of this service as another process sees it: calls go through transactions. */
    public IBinder remoteBinder() {
        return new android.os.Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return CosaGameService.this.onTransact(code, data, reply, flags);
            }
        };
    }
}
