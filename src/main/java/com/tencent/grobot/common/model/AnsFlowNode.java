package com.tencent.grobot.common.model;

import java.util.ArrayList;
import java.util.List;

public class AnsFlowNode {
    /**
     * One row of a flow table, a text per column.
     */
    public static class FlowElement {
        public List<String> itemList = new ArrayList<>();
    }
}
