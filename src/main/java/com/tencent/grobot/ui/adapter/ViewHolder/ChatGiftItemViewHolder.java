/*
 * Shows a gift answer by passing its gifList to ChatPicItemViewHolder.showPictures, so gift rows
 * and picture rows are built by the same code.
 */
package com.tencent.grobot.ui.adapter.ViewHolder;

import android.content.Context;
import android.widget.LinearLayout;

import com.tencent.grobot.R;
import com.tencent.grobot.common.model.AnsGiftNode;

/**
 * Row of a gift's pictures, shown as ChatPicItemViewHolder shows an answer's.
 */
public class ChatGiftItemViewHolder extends BaseViewHolder<AnsGiftNode> {
    private final LinearLayout pictures;

    public ChatGiftItemViewHolder(Context context, int type, OnItemClickListener listener) {
        super(context, null, R.layout.chat_item_list, type, listener);
        pictures = itemView.findViewById(R.id.chat_list);
    }

    @Override
    public void bindData(AnsGiftNode data) {
        // showPictures clears the list first, so a reused holder drops the previous node's
        // pictures.
        ChatPicItemViewHolder.showPictures(pictures, data.gifList);
        listenForClick(data);
    }
}
