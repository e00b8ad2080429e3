/*
 * Shows a tool answer as one text, with its tools joined by newlines.
 */
package com.tencent.grobot.ui.adapter.ViewHolder;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.tencent.grobot.R;
import com.tencent.grobot.common.model.AnsToolNode;

/**
 * Row of self-help tools, one a line.
 */
public class ChatToolItemViewHolder extends BaseViewHolder<AnsToolNode> {
    private final TextView text;

    public ChatToolItemViewHolder(Context context, int type, OnItemClickListener listener) {
        super(context, null, R.layout.chat_item_text, type, listener);
        text = itemView.findViewById(R.id.chat_text);
    }

    @Override
    public void bindData(AnsToolNode data) {
        // join adds a newline only between items, so a single tool gives no break and an empty
        // list gives empty text.
        text.setText(TextUtils.join("\n", data.tools));
        listenForClick(data);
    }
}
