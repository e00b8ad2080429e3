package com.belmeno.mgpa.vendor;

/**
 * The kinds of game information sent to a maker's service, by their numeric keys.
 */
public enum GameKey {
    STRATEGY_CHECK(1),
    FPS(2),
    SCENE(3),
    THREAD_TID(4);

    private final int key;

    GameKey(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }
}
