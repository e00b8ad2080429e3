/*
 * Shows a sent question and its sending state, taking the state text by index from the
 * qu_sending_states array.
 */
package com.tencent.grobot.ui.adapter.ViewHolder;

import android.content.Context;
import android.widget.TextView;

import com.tencent.grobot.R;
import com.tencent.grobot.common.model.QuTextNode;

/**
 * Row of a question the user sent, with the state of its sending.
 */
public class ChatQuItemViewHolder extends BaseViewHolder<QuTextNode> {
    private final TextView question;
    private final TextView sendingState;

    public ChatQuItemViewHolder(Context context, int type, OnItemClickListener listener) {
        super(context, null, R.layout.chat_item_qu, type, listener);
        question = itemView.findViewById(R.id.chat_question);
        sendingState = itemView.findViewById(R.id.chat_sending_state);
    }

    @Override
    public void bindData(QuTextNode data) {
        question.setText(data.question);
        String[] states = itemView.getResources().getStringArray(R.array.qu_sending_states);
        // An index outside the array, whether negative or past the end, shows empty text instead
        // of throwing ArrayIndexOutOfBoundsException; with three states, 3 gives empty text.
        sendingState.setText(data.quSendingState >= 0 && data.quSendingState < states.length
                ? states[data.quSendingState] : "");
        listenForClick(data);
    }
}
