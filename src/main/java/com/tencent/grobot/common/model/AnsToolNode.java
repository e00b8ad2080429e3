package com.tencent.grobot.common.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Node of type 30: the self-help tools on offer.
 */
public class AnsToolNode extends BaseNode {
    public List<String> tools = new ArrayList<>();

    @Override
    public int getType() {
        return 30;
    }
}
