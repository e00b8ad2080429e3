package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorBridgeType;

/**
 * The bridge for the SSP hardware service; it has no service to probe here.
 */
public class SspVendorBridge extends BaseVendorBridge {
    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.SSP;
    }
}
