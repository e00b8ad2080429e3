/*
 * Binds the version 2.0 vendor service in the vendorsdk package under the same com.belmeno.mgpa
 * prefix, hands it a BinderProtocolV2CallBack holding this bridge, and reports itself as
 * BINDER_PROTOCOL_V2.
 */
package com.belmeno.mgpa.vendor.utils;

import android.content.ComponentName;
import android.os.IBinder;

import com.belmeno.mgpa.vendor.VendorBridgeType;

public final class BinderProtocolV2Bridge extends BinderBridgeBase {
    @Override
    protected ComponentName getServiceComponent() {
        return new ComponentName("com.belmeno.mgpa.vendorsdk", "com.belmeno.mgpa.vendorsdk.v2_0.VendorService");
    }

    @Override
    protected IBinder newCallBack() {
        return new BinderProtocolV2CallBack(this);
    }

    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.BINDER_PROTOCOL_V2;
    }
}
