package com.tencent.grobot.presenter.jce;

/**
 * A question suggested to the user.
 */
public class AssocQuestion {
    public String question = "";
    public String question_id = "";
}
