package com.tencent.grobot.common.model;

/**
 * A chat message; its type picks the row that shows it.
 */
public abstract class BaseNode {
    public abstract int getType();

    /** When the message came, in seconds. */
    public long getTimestamp() {
        return 0;
    }

    /** What the node keeps beyond its fields, as text that parseExtra reads back. */
    public String getExtra() {
        return "";
    }

    public void parseExtra(String extra) {
    }

    /**
     * A picture of a message, with the ids of the gift it stands for.
     */
    public static class PicStyleElement {
        public String imageUrl = "";
        public String amsId = "";
        public String groupId = "";
    }
}
