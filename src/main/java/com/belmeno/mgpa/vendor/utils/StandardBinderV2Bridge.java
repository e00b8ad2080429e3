/*
 * Supplies BinderBridgeBase with what it needs for binder protocol v2: the vendor service
 * component, a fresh callback binder and the STANDARD_BINDER_V2 type.
 */
package com.belmeno.mgpa.vendor.utils;

import android.content.ComponentName;
import android.os.IBinder;

import com.belmeno.mgpa.vendor.VendorBridgeType;

public final class StandardBinderV2Bridge extends BinderBridgeBase {
    @Override
    protected ComponentName getServiceComponent() {
        return new ComponentName("com.belmeno.mgpa.vendor", "com.belmeno.mgpa.vendor.StandardBinderV2Service");
    }

    @Override
    protected IBinder newCallBack() {
        // Each call returns a new callback built with this bridge.
        return new StandardBinderV2CallBack(this);
    }

    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.STANDARD_BINDER_V2;
    }
}
