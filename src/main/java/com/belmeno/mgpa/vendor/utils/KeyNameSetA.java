/*
 * Pairs the four GameKey constants, in the same order, with upper camel case names.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.GameKey;

/**
 * The names the vivo services give the game keys.
 */
public enum KeyNameSetA {
    STRATEGY_CHECK(GameKey.STRATEGY_CHECK, "StrategyCheck"),
    FPS(GameKey.FPS, "Fps"),
    SCENE(GameKey.SCENE, "Scene"),
    THREAD_TID(GameKey.THREAD_TID, "ThreadTid");

    public final GameKey gameKey;
    /**
     * Not the same as name(): FPS has the name "Fps" but name() gives "FPS".
     */
    public final String name;

    KeyNameSetA(GameKey gameKey, String name) {
        this.gameKey = gameKey;
        this.name = name;
    }
}
