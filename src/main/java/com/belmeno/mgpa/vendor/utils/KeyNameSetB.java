/*
 * Pairs the four GameKey constants, in the same order, with lower-case names joined by
 * underscores.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.GameKey;

/**
 * The names the standard services give the game keys.
 */
public enum KeyNameSetB {
    STRATEGY_CHECK(GameKey.STRATEGY_CHECK, "strategy_check"),
    FPS(GameKey.FPS, "fps"),
    SCENE(GameKey.SCENE, "scene"),
    THREAD_TID(GameKey.THREAD_TID, "thread_tid");

    public final GameKey gameKey;
    /**
     * Differs from name(): THREAD_TID has the name "thread_tid".
     */
    public final String name;

    KeyNameSetB(GameKey gameKey, String name) {
        this.gameKey = gameKey;
        this.name = name;
    }
}
