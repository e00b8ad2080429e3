/*
 * Shows the most-asked questions as one text in the row's chat_text view, each question on its own
 * line.
 */
package com.tencent.grobot.ui.adapter.ViewHolder;

import android.content.Context;
import android.widget.TextView;

import com.tencent.grobot.R;
import com.tencent.grobot.common.model.AnsHotQuNode;
import com.tencent.grobot.presenter.jce.AssocQuestion;

/**
 * Row of the questions asked most, one a line.
 */
public class ChatHotQuItemViewHolder extends BaseViewHolder<AnsHotQuNode> {
    private final TextView text;

    public ChatHotQuItemViewHolder(Context context, int type, OnItemClickListener listener) {
        super(context, null, R.layout.chat_item_text, type, listener);
        text = itemView.findViewById(R.id.chat_text);
    }

    @Override
    public void bindData(AnsHotQuNode data) {
        StringBuilder questions = new StringBuilder();
        for (AssocQuestion question : data.hotQuestions) {
            // A newline goes before every question except the first, so questions A, B and C give
            // "A\nB\nC" with no trailing break, and an empty list gives empty text.
            questions.append(questions.length() > 0 ? "\n" : "").append(question.question);
        }
        text.setText(questions);
        listenForClick(data);
    }
}
