/*
 * Gives a finished command task's status: DONE is stored as 1, FAILED as 2.
 */
package com.belmeno.tgpatask.transceivertool.constant;

/**
 * How a command task ended.
 */
public enum TaskStatus {
    DONE(1),
    FAILED(2);

    private final int key;

    TaskStatus(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }
}
