/*
 * Subclasses do the binding and the calls to the game service. This base class only probes the
 * service, through a one-shot listener, and fixes the bridge type.
 */
package com.belmeno.mgpa.vendor.utils;

import android.content.Context;

import com.belmeno.mgpa.vendor.VendorBridgeManager;
import com.belmeno.mgpa.vendor.VendorBridgeType;

/**
 * The bridge to OPPO's COSA game service. The chain's probe binds the service; its first
 * answer, ready or unavailable, walks the chain on.
 */
public abstract class CosaBridgeBase extends BaseVendorBridge {
    public abstract String getVersion();

    public abstract String sendGameData(String gameInfo);

    public abstract void setGameCallback(CosaGameCallback callback);

    public abstract String getSdkInfo();

    public abstract boolean bindCosaService(Context context, CosaServiceListener listener);

    @Override
    public void checkVendorServer() {
        CosaServiceListener probe = new CosaServiceListener() {
            // Set by the first answer, so later ready or unavailable calls, such as a service that
            // drops after it was ready, neither mark the bridge again nor walk the chain a second
            // time.
            private boolean answered;

            @Override
            public void onServiceReady() {
                if (!answered) {
                    answered = true;
                    VendorBridgeManager.setAvailableVendorBridgeAdapter(CosaBridgeBase.this);
                    checkSuccessor();
                }
            }

            @Override
            public void onServiceUnavailable() {
                if (!answered) {
                    answered = true;
                    checkSuccessor();
                }
            }
        };
        // A bind that cannot start gets the same answer as an unavailable service, so the chain
        // walks on at once.
        if (!bindCosaService(VendorBridgeManager.getContext(), probe)) {
            probe.onServiceUnavailable();
        }
    }

    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.OPPO_COSA;
    }
}
