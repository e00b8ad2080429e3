package com.tencent.grobot.common.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Node of type 5: an answer laid out as a table.
 */
public class AnsFlowNode extends BaseNode {
    public List<FlowElement> flowList = new ArrayList<>();

    @Override
    public int getType() {
        return 5;
    }

    /**
     * One row of a flow table, a text per column.
     */
    public static class FlowElement {
        public List<String> itemList = new ArrayList<>();
    }
}
