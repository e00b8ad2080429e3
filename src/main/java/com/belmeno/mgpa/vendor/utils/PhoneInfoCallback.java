package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorKey;

/**
 * Hears the end of the bridge chain's walk and the device information the bridges pass on.
 */
public interface PhoneInfoCallback {
    void onConnectFinished();

    void onUpdatePhoneInfo(VendorKey key, String value);

    void onUpdatePhoneInfo(String key, String value);
}
