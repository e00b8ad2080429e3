package com.tencent.grobot.common.model;

/**
 * Node of type 1: a text answer.
 */
public class AnsTextNode extends BaseNode {
    public String answer = "";

    @Override
    public int getType() {
        return 1;
    }
}
