package com.belmeno.mgpa.vendor.utils;

/**
 * Told when the COSA game service becomes usable, and when it stops being so.
 */
public interface CosaServiceListener {
    void onServiceReady();

    void onServiceUnavailable();
}
