/*
 * Supplies BinderBridgeBase with what it needs for binder protocol v1: the vendor service
 * component, a fresh callback binder and the STANDARD_BINDER_V1 type.
 */
package com.belmeno.mgpa.vendor.utils;

import android.content.ComponentName;
import android.os.IBinder;

import com.belmeno.mgpa.vendor.VendorBridgeType;

public final class StandardBinderV1Bridge extends BinderBridgeBase {
    @Override
    protected ComponentName getServiceComponent() {
        return new ComponentName("com.belmeno.mgpa.vendor", "com.belmeno.mgpa.vendor.StandardBinderV1Service");
    }

    @Override
    protected IBinder newCallBack() {
        // Each call returns a new callback built with this bridge.
        return new StandardBinderV1CallBack(this);
    }

    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.STANDARD_BINDER_V1;
    }
}
