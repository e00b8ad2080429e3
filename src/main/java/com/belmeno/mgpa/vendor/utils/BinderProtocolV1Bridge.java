/*
 * Binds the version 1.0 vendor service of another app package, hands it a BinderProtocolV1CallBack
 * holding this bridge, and reports itself as BINDER_PROTOCOL_V1.
 */
package com.belmeno.mgpa.vendor.utils;

import android.content.ComponentName;
import android.os.IBinder;

import com.belmeno.mgpa.vendor.VendorBridgeType;

public final class BinderProtocolV1Bridge extends BinderBridgeBase {
    @Override
    protected ComponentName getServiceComponent() {
        return new ComponentName("com.tencent.tgpa", "com.tencent.tgpa.v1_0.VendorService");
    }

    @Override
    protected IBinder newCallBack() {
        return new BinderProtocolV1CallBack(this);
    }

    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.BINDER_PROTOCOL_V1;
    }
}
