/*
 * Shows a node's time as year-month-day hour:minute in the device's time zone and locale; this is
 * the only holder here that passes a parent view to its base.
 */
package com.tencent.grobot.ui.adapter.ViewHolder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.grobot.R;
import com.tencent.grobot.common.model.BaseNode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Row of the time a node came, to the minute.
 */
public class ChatTimestampViewHolder extends BaseViewHolder<BaseNode> {
    private final TextView text;

    public ChatTimestampViewHolder(Context context, ViewGroup parent, int type, OnItemClickListener listener) {
        super(context, parent, R.layout.chat_item_text, type, listener);
        text = itemView.findViewById(R.id.chat_text);
    }

    @Override
    public void bindData(BaseNode data) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        // getTimestamp is in seconds while Date takes milliseconds, hence the × 1000; a node that
        // keeps 0 shows the epoch start in local time.
        text.setText(format.format(new Date(data.getTimestamp() * 1000)));
        listenForClick(data);
    }
}
