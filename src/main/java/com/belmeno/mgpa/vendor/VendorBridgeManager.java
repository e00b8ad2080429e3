package com.belmeno.mgpa.vendor;

import android.content.Context;

import com.belmeno.mgpa.vendor.utils.BaseVendorBridge;
import com.belmeno.mgpa.vendor.utils.BinderProtocolV1Bridge;
import com.belmeno.mgpa.vendor.utils.BinderProtocolV2Bridge;
import com.belmeno.mgpa.vendor.utils.CosaVendorBridge;
import com.belmeno.mgpa.vendor.utils.PhoneInfoCallback;
import com.belmeno.mgpa.vendor.utils.SspVendorBridge;
import com.belmeno.mgpa.vendor.utils.StandardBinderV1Bridge;
import com.belmeno.mgpa.vendor.utils.StandardBinderV2Bridge;
import com.belmeno.mgpa.vendor.utils.VivoSocketBridge;

/**
 * Builds the chain of bridges and keeps the one whose maker's service the phone has.
 */
public class VendorBridgeManager {
    private static Context sContext;
    private static volatile IVendorBridge sAvailableBridge;

    /**
     * Links every bridge into a chain, gives each the callback and starts the walk at the
     * first; the callback hears onConnectFinished when it ends.
     */
    public static void start(Context context, PhoneInfoCallback callback) {
        sContext = context.getApplicationContext();
        sAvailableBridge = null;
        BaseVendorBridge[] chain = {new CosaVendorBridge(), new BinderProtocolV1Bridge(), new BinderProtocolV2Bridge(),
                new StandardBinderV1Bridge(), new StandardBinderV2Bridge(), new VivoSocketBridge(), new SspVendorBridge()};
        for (int i = 0; i < chain.length; i++) {
            chain[i].phoneInfoCallback = callback;
            if (i > 0) {
                chain[i - 1].setSuccessor(chain[i]);
            }
        }
        chain[0].checkVendorServer();
    }

    public static Context getContext() {
        return sContext;
    }

    /** A bridge that reached its maker's service marks itself available. */
    public static void setAvailableVendorBridgeAdapter(IVendorBridge bridge) {
        sAvailableBridge = bridge;
    }

    public static IVendorBridge getAvailableVendorBridgeAdapter() {
        return sAvailableBridge;
    }
}
