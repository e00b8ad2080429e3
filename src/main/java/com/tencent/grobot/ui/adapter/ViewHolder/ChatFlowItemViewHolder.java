/*
 * Shows a flow-table answer: each bind clears the container and adds a new FlowItemView for each
 * element, telling each one whether the screen is in portrait.
 */
package com.tencent.grobot.ui.adapter.ViewHolder;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.LinearLayout;

import com.tencent.grobot.R;
import com.tencent.grobot.common.model.AnsFlowNode;
import com.tencent.grobot.ui.view.FlowItemView;

/**
 * Row of a flow table, a FlowItemView for each of its rows.
 */
public class ChatFlowItemViewHolder extends BaseViewHolder<AnsFlowNode> {
    private final LinearLayout table;

    public ChatFlowItemViewHolder(Context context, int type, OnItemClickListener listener) {
        super(context, null, R.layout.chat_item_list, type, listener);
        table = itemView.findViewById(R.id.chat_list);
    }

    @Override
    public void bindData(AnsFlowNode data) {
        // Holders are reused for other nodes, so without this the previous node's rows would stay
        // alongside the new ones.
        table.removeAllViews();
        // Orientation is read only when binding, so rows keep the layout they were bound with
        // until they are bound again.
        boolean portrait = itemView.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
        for (AnsFlowNode.FlowElement element : data.flowList) {
            FlowItemView row = new FlowItemView(itemView.getContext());
            row.refreshData(element, null, portrait, false);
            table.addView(row);
        }
        listenForClick(data);
    }
}
