package com.tencent.grobot.common.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Node of type 22: options the user can pick.
 */
public class AnsOptNode extends BaseNode {
    public List<String> options = new ArrayList<>();

    @Override
    public int getType() {
        return 22;
    }
}
