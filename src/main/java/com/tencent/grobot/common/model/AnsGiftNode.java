/*
 * Holds one gift answer: a timestamp, a status, an image URL and a list of picture elements. The
 * status is turned into a string by getExtra and read back by parseExtra, and both ids are read
 * from the first picture element.
 */
package com.tencent.grobot.common.model;

import com.tencent.grobot.common.DataConvert;

import java.util.ArrayList;
import java.util.List;

public class AnsGiftNode extends BaseNode {
    /**
     * Stays -1 until initGiftParam is called.
     */
    public long timestamp = -1;
    public int status = 0;
    public String imageUrl = "";
    public List<PicStyleElement> gifList = new ArrayList<PicStyleElement>();

    public AnsGiftNode() {

    }

    public void initGiftParam() {
        // Stores seconds rather than milliseconds, e.g. 12,345 ms becomes 12.
        timestamp = System.currentTimeMillis()/1000;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String getExtra() {
        return String.valueOf(status);
    }

    @Override
    public void parseExtra(String extra) {
        status = DataConvert.stringToInt(extra);
    }

    public String getAmsId() {
        // Returns "" when the list is null or empty or its first element is null; only element 0
        // is read.
        if (null != gifList && gifList.size() > 0) {
            PicStyleElement element = gifList.get(0);
            return null != element ? element.amsId : "";
        }
        return "";
    }

    public String getGroupId() {
        // Same fallback rules as getAmsId, applied to groupId.
        if (null != gifList && gifList.size() > 0) {
            PicStyleElement element = gifList.get(0);
            return null != element ? element.groupId : "";
        }
        return "";
    }


    @Override
    public int getType() {
        return 8;
    }
}
