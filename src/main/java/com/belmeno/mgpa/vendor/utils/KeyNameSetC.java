/*
 * Pairs the four GameKey constants, in the same order, with names spelled just like the constants.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.GameKey;

/**
 * The names the binder services give the game keys.
 */
public enum KeyNameSetC {
    STRATEGY_CHECK(GameKey.STRATEGY_CHECK, "STRATEGY_CHECK"),
    FPS(GameKey.FPS, "FPS"),
    SCENE(GameKey.SCENE, "SCENE"),
    THREAD_TID(GameKey.THREAD_TID, "THREAD_TID");

    public final GameKey gameKey;
    /**
     * Here the field equals name() for every constant, for example FPS and "FPS".
     */
    public final String name;

    KeyNameSetC(GameKey gameKey, String name) {
        this.gameKey = gameKey;
        this.name = name;
    }
}
