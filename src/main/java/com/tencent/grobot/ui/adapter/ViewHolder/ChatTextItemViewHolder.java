/*
 * Shows a text answer: each bind puts the node's answer string into the chat_text view and then
 * calls listenForClick with the node, as every holder here does.
 */
package com.tencent.grobot.ui.adapter.ViewHolder;

import android.content.Context;
import android.widget.TextView;

import com.tencent.grobot.R;
import com.tencent.grobot.common.model.AnsTextNode;

/**
 * Row of a text answer.
 */
public class ChatTextItemViewHolder extends BaseViewHolder<AnsTextNode> {
    private final TextView text;

    public ChatTextItemViewHolder(Context context, int type, OnItemClickListener listener) {
        super(context, null, R.layout.chat_item_text, type, listener);
        text = itemView.findViewById(R.id.chat_text);
    }

    @Override
    public void bindData(AnsTextNode data) {
        text.setText(data.answer);
        listenForClick(data);
    }
}
