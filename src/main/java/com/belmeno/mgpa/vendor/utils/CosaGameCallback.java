package com.belmeno.mgpa.vendor.utils;

/**
 * Hears the COSA game service's events.
 */
public interface CosaGameCallback {
    void onNoticeScene(int scene);

    void onSetScene(boolean set);

    void onNoticeUserConfig(String config);

    void onSetGameData(float coordinate);
}
