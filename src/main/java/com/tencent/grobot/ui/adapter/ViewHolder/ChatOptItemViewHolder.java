/*
 * Shows an option answer as one text, with its options joined by newlines.
 */
package com.tencent.grobot.ui.adapter.ViewHolder;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.tencent.grobot.R;
import com.tencent.grobot.common.model.AnsOptNode;

/**
 * Row of options, one a line.
 */
public class ChatOptItemViewHolder extends BaseViewHolder<AnsOptNode> {
    private final TextView text;

    public ChatOptItemViewHolder(Context context, int type, OnItemClickListener listener) {
        super(context, null, R.layout.chat_item_text, type, listener);
        text = itemView.findViewById(R.id.chat_text);
    }

    @Override
    public void bindData(AnsOptNode data) {
        // join puts the separator only between items, so [Yes, No] gives "Yes\nNo" and an empty
        // list gives empty text.
        text.setText(TextUtils.join("\n", data.options));
        listenForClick(data);
    }
}
