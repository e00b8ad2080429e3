/*
 * Subclasses name the service to bind and the callback object to hand it. The probe moves the
 * chain on with checkSuccessor once for each outcome. The bound service stays in a field that
 * updateGameInfo uses, and that field is cleared on a disconnect or any remote failure.
 */
package com.belmeno.mgpa.vendor.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.belmeno.mgpa.vendor.VendorBridgeManager;

/**
 * A bridge to a maker's game service over binder. The chain's probe binds the service; once
 * it connects, the bridge's callback is registered with it, and game information goes
 * through it.
 */
public abstract class BinderBridgeBase extends BaseVendorBridge {
    /**
     * Null until a callback registers, and null again after a disconnect or a RemoteException;
     * updateGameInfo skips the call while it is null.
     */
    private VendorGameService service;

    /** The maker's service to bind. */
    protected abstract ComponentName getServiceComponent();

    /** The callback the maker's service calls with system events. */
    protected abstract IBinder newCallBack();

    @Override
    public void checkVendorServer() {
        Context context = VendorBridgeManager.getContext();
        // Stays false if bindService throws, so a denied bind walks the chain on at once, just
        // like a refused one.
        boolean bound = false;
        try {
            bound = context.bindService(new Intent().setComponent(getServiceComponent()), new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                    // A null binder means no usable service, so the chain walks on without marking
                    // this bridge.
                    if (binder == null) {
                        checkSuccessor();
                        return;
                    }
                    service = VendorGameService.Stub.asInterface(binder);
                    try {
                        service.registerCallback(newCallBack());
                        VendorBridgeManager.setAvailableVendorBridgeAdapter(BinderBridgeBase.this);
                    } catch (RemoteException e) {
                        LogUtil.error("register callback with %s failed: %s", name, e.getMessage());
                        service = null;
                    }
                    // Runs whether or not registration worked, so the walk never stops at this
                    // bridge.
                    checkSuccessor();
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    service = null;
                }
            }, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            LogUtil.error("bind %s denied: %s", getServiceComponent(), e.getMessage());
        }
        if (!bound) {
            checkSuccessor();
        }
    }

    @Override
    public void updateGameInfo(String gameInfoStr) {
        if (service == null) {
            LogUtil.debug("%s service is not available", getBridgeType().getName());
            return;
        }
        try {
            service.updateGameInfo(gameInfoStr);
        } catch (RemoteException e) {
            LogUtil.error("update game info failed: %s", e.getMessage());
            service = null;
        }
    }
}
