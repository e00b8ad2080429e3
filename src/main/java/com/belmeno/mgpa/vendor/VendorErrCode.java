/*
 * Result codes for a bridge's isAvailable; FAILED is the sole value.
 */
package com.belmeno.mgpa.vendor;

public enum VendorErrCode {
    FAILED
}
