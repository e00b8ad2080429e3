/*
 * Connects to the COSA game SDK service through an explicit component binding and wraps its remote
 * calls. bindCosaService starts the binding. onServiceConnected fills cosaGameSdk with the local
 * object or a proxy, registers sdkCallback and notifies serviceListener. The remote methods check
 * cosaGameSdk first: when it is null they log and return null or do nothing. A DeadObjectException
 * clears cosaGameSdk, so later calls stop until the service reconnects; other throwables are only
 * logged. Events from the service come in through sdkCallback and are passed to gameCallback when
 * one is set.
 */
package com.belmeno.mgpa.vendor.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;

/**
 * COSA厂商的与设备信息交互的桥
 */
public final class CosaVendorBridge extends CosaBridgeBase {

    private static final String TAG = "CosaService";

    /**
     * Null until onServiceConnected runs. It is reset to null on disconnect, on binding death, on
     * a null binding, and after any DeadObjectException.
     */
    public CosaGameSdkService cosaGameSdk = null;

    /**
     * Assigned by bindCosaService and told when the service becomes ready or unavailable.
     */
    public CosaServiceListener serviceListener = null;

    /**
     * Assigned by setGameCallback; sdkCallback drops events while it is null.
     */
    public CosaGameCallback gameCallback = null;

    /**
     * The object registered with the remote service. Each event is forwarded only when
     * gameCallback is set, and setGameCoordinate arrives as onSetGameData.
     */
    public final CosaSdkCallback sdkCallback = new CosaSdkCallback() {

        @Override
        public void noticeScene(int scene) {
            if (gameCallback != null) {
                gameCallback.onNoticeScene(scene);
            }
        }

        @Override
        public void setScene(boolean set) {
            if (gameCallback != null) {
                gameCallback.onSetScene(set);
            }
        }

        @Override
        public void noticeUserConfig(String config) {
            if (gameCallback != null) {
                gameCallback.onNoticeUserConfig(config);
            }
        }

        @Override
        public void setGameCoordinate(float coordinate) {
            if (gameCallback != null) {
                gameCallback.onSetGameData(coordinate);
            }
        }

    };

    /**
     * Returns false when there is no service or when the call throws; otherwise it returns what
     * the remote registerCallback reports.
     */
    public static boolean registerCallback(CosaVendorBridge vendorBridge) {
        boolean isRegisterCallbackOk = false;
        if (vendorBridge.cosaGameSdk != null) {
            try {
                isRegisterCallbackOk = vendorBridge.cosaGameSdk.registerCallback(vendorBridge.sdkCallback);
            } catch (DeadObjectException e) {
                Log.d(TAG, "game service current package err: " + e);
                // Clearing the dead binder makes later calls report the service as unavailable
                // instead of calling it again.
                vendorBridge.cosaGameSdk = null;
            } catch (Throwable e) {
                Log.d(TAG, "current package error" + e);
            }
        }
        return isRegisterCallbackOk;
    }

    @Override
    public String getVersion() {
        String version = null;
        if (cosaGameSdk == null) {
            Log.d(TAG, "game service is not available");
        } else {
            try {
                // Appends ":4.1" to the remote version, so "3" becomes "3:4.1"; returns null when
                // the service is absent or the call fails.
                version = cosaGameSdk.getVersion() + ":4.1";
            } catch (DeadObjectException e) {
                Log.d(TAG, "game service current package err: " + e);
                cosaGameSdk = null;
            } catch (Throwable e) {
                Log.d(TAG, "current package error" + e);
            }
        }
        return version;
    }


    @Override
    public String sendGameData(String gameInfo) {
        String gamerInfo = null;
        if (cosaGameSdk == null) {
            Log.d(TAG, "game service is not available");
        } else {
            try {
                // Returns the service's reply, or null when unavailable or on failure.
                gamerInfo = cosaGameSdk.sendGameData(gameInfo);
            } catch (DeadObjectException e) {
                Log.d(TAG, "game service current package err: " + e);
                cosaGameSdk = null;
            } catch (Throwable e) {
                Log.d(TAG, "current package error" + e);
            }
        }
        return gamerInfo;
    }

    @Override
    public void setGameCallback(CosaGameCallback callback) {
        // The callback is stored even when the service is absent. The remote setGameCallback is
        // made only here, and onServiceConnected does not repeat it, so the service is told only
        // if this is called after connection.
        gameCallback = callback;
        if (cosaGameSdk == null) {
            Log.d(TAG, "game service is not available");
        } else {
            try {
                cosaGameSdk.setGameCallback();
            } catch (DeadObjectException e) {
                Log.d(TAG, "game service current package err: " + e);
                cosaGameSdk = null;
            } catch (Throwable e) {
                Log.d(TAG, "current package error" + e);
            }
        }
    }

    /**
     * A null context returns false without storing the listener. The listener is stored before
     * binding so onServiceConnected can reach it. The result is bindService's return value, or
     * false if binding throws.
     */
    public boolean bindCosaService(Context context, CosaServiceListener listener) {
        if (context == null) {
            Log.e(TAG, "context is null.");
            return false;
        }
        serviceListener = listener;
        boolean bindReport = false;
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName("com.oplus.cosa", "com.oplus.cosa.gamemanagersdk.CosaGameSdkService");
        intent.setComponent(componentName);
        try {
            // BIND_AUTO_CREATE lets the system start the service if it is not running.
            bindReport = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            String bindRet = bindReport ? "bind service success." : "bind service failed.";
            Log.d(TAG, bindRet);
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.d(TAG, "Permission denied.");
        }
        return bindReport;
    }

    @Override
    public String getSdkInfo() {
        String sdkInfo = null;
        if (cosaGameSdk == null) {
            Log.d(TAG, "game service is not available");
        } else {
            try {
                sdkInfo = cosaGameSdk.getSdkInfo();
            } catch (DeadObjectException e) {
                Log.d(TAG, "game service current package err: " + e);
                cosaGameSdk = null;
            } catch (Throwable e) {
                Log.d(TAG, "current package error" + e);
            }
        }
        return sdkInfo;
    }

    @Override
    public void updateGameInfo(String gameInfo) {
        if (cosaGameSdk == null) {
            Log.d(TAG, "game service is not available");
        } else {
            try {
                cosaGameSdk.updateGameInfo(gameInfo);
            } catch (DeadObjectException e) {
                Log.d(TAG, "game service current package err: " + e);
                cosaGameSdk = null;
            } catch (Throwable e) {
                Log.d(TAG, "current package error" + e);
            }
        }
    }

    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.d(TAG, "game service connect!");
            // 本地接口优先，否则通过代理访问远程服务
            if (iBinder == null) {
                cosaGameSdk = null;
            } else {
                // When the binder belongs to this process, queryLocalInterface returns the service
                // object itself; otherwise calls go through a Stub.Proxy over the binder.
                IInterface localInterface = iBinder.queryLocalInterface("com.oplus.cosa.gamemanagersdk.ICosaGameSdkService");
                cosaGameSdk = localInterface instanceof CosaGameSdkService
                        ? (CosaGameSdkService) localInterface
                        : new CosaGameSdkService.Stub.Proxy(iBinder);
            }

            // Runs after cosaGameSdk is assigned; with a null binder, registration is skipped, yet
            // onServiceReady is still called below.
            boolean ret = registerCallback(CosaVendorBridge.this);
            if (ret) {
                Log.d(TAG, "game service register callback ok!");
            }
            if (serviceListener != null) {
                serviceListener.onServiceReady();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d(TAG, "game service disconnect");
            cosaGameSdk = null;
            if (serviceListener != null) {
                serviceListener.onServiceUnavailable();
            }
        }

        @Override
        public void onBindingDied(ComponentName name) {
            // Binding death and null binding are handled the same way as a disconnect.
            Log.d(TAG, "game service onBindingDied");
            cosaGameSdk = null;
            if (serviceListener != null) {
                serviceListener.onServiceUnavailable();
            }
        }

        @Override
        public void onNullBinding(ComponentName name) {
            Log.d(TAG, "game service onNullBinding");
            cosaGameSdk = null;
            if (serviceListener != null) {
                serviceListener.onServiceUnavailable();
            }
        }
    };

}
