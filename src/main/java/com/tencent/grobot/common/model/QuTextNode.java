package com.tencent.grobot.common.model;

/**
 * Node of type 21: a question the user sent, with the state of its sending.
 */
public class QuTextNode extends BaseNode {
    public String question = "";
    /** The order number of the question's request. */
    public int questionOrderId = -1;
    /** An index of the string array qu_sending_states. */
    public int quSendingState = 0;
    /** The node's index in the chat list, found by the adapter. */
    public int position = -1;

    @Override
    public int getType() {
        return 21;
    }
}
