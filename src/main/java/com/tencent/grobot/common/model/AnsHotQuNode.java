package com.tencent.grobot.common.model;

import com.tencent.grobot.presenter.jce.AssocQuestion;

import java.util.ArrayList;
import java.util.List;

/**
 * Node of type 7: the questions asked most.
 */
public class AnsHotQuNode extends BaseNode {
    public List<AssocQuestion> hotQuestions = new ArrayList<>();

    @Override
    public int getType() {
        return 7;
    }
}
