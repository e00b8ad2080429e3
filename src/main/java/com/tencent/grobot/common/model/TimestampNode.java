package com.tencent.grobot.common.model;

/**
 * Node of type 31: a row showing a time, kept in seconds.
 */
public class TimestampNode extends BaseNode {
    public long timestamp;

    @Override
    public int getType() {
        return 31;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }
}
