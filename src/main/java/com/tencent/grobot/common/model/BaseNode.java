package com.tencent.grobot.common.model;

/**
 * A chat message; its type picks the row that shows it.
 */
public abstract class BaseNode {
    public abstract int getType();

    public abstract long getTimestamp();

    public abstract String getExtra();

    public abstract void parseExtra(String extra);

    /**
     * A picture of a message, with the ids of the gift it stands for.
     */
    public static class PicStyleElement {
        public String imageUrl = "";
        public String amsId = "";
        public String groupId = "";
    }
}
