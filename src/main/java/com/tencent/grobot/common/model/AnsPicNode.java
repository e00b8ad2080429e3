package com.tencent.grobot.common.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Node of type 6: an answer of pictures.
 */
public class AnsPicNode extends BaseNode {
    public List<PicStyleElement> picList = new ArrayList<>();

    @Override
    public int getType() {
        return 6;
    }
}
