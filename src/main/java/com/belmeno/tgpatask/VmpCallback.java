package com.belmeno.tgpatask;

/**
 * The game's side of the SDK: hears each task's result as JSON.
 */
public interface VmpCallback {
    void notifySystemInfo(String info);
}
