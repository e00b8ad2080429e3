/*
 * Adapts a list of chat nodes for a RecyclerView and lets one question's sending state be updated
 * in place. The base adapter supplies the list (datas), the context and the click listener. Each
 * node's getType() becomes its view type, and buildViewHolder maps that type to a holder class.
 * refreshItem finds the matching QuTextNode by scanning forward from a given position, sets its
 * state and redraws only that row.
 */
package com.tencent.grobot.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.tencent.grobot.common.model.BaseNode;
import com.tencent.grobot.common.model.QuTextNode;
import com.tencent.grobot.ui.adapter.ViewHolder.BaseViewHolder;
import com.tencent.grobot.ui.adapter.ViewHolder.ChatFlowItemViewHolder;
import com.tencent.grobot.ui.adapter.ViewHolder.ChatGiftItemViewHolder;
import com.tencent.grobot.ui.adapter.ViewHolder.ChatHotQuItemViewHolder;
import com.tencent.grobot.ui.adapter.ViewHolder.ChatOptItemViewHolder;
import com.tencent.grobot.ui.adapter.ViewHolder.ChatPicItemViewHolder;
import com.tencent.grobot.ui.adapter.ViewHolder.ChatQuItemViewHolder;
import com.tencent.grobot.ui.adapter.ViewHolder.ChatTextItemViewHolder;
import com.tencent.grobot.ui.adapter.ViewHolder.ChatTimestampViewHolder;
import com.tencent.grobot.ui.adapter.ViewHolder.ChatToolItemViewHolder;

public class ChatAdapter extends BaseViewAdapter<BaseNode> {
    public ChatAdapter(Context c) {
        super(c);
    }

    /**
     * Creates the holder for a view type. Listed types get a fixed holder class, while 0 and any
     * unlisted type return null. Every holder except the timestamp one is built from the context
     * with the shared click listener. The timestamp holder also gets the parent and a null
     * listener, so its rows never report clicks.
     */
    @Override
    protected BaseViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                return new ChatTextItemViewHolder(context, viewType,
                        clickListener);
            case 6:
                return new ChatPicItemViewHolder(context, viewType,
                        clickListener);
            case 5:
                return new ChatFlowItemViewHolder(context, viewType,
                        clickListener);
            case 7:
                return new ChatHotQuItemViewHolder(context, viewType,
                        clickListener);
            case 8:
                return new ChatGiftItemViewHolder(context, viewType,
                        clickListener);
            case 21:
                return new ChatQuItemViewHolder(context,  viewType,
                        clickListener);
            case 22:
                return new ChatOptItemViewHolder(context, viewType, clickListener);
            case 30:
                return new ChatToolItemViewHolder(context, viewType, clickListener);
            case 31:
                return new ChatTimestampViewHolder(context, parent, viewType, null);
            default:
                break;
        }
        return null;
    }

    /**
     * The view type is the node's own getType(), so a node's type must have a case in
     * buildViewHolder. A null node, a missing list or an index past the end gives 0, which has no
     * holder.
     */
    @Override
    protected int getItemViewTypeByPosition(int position) {
        if (datas != null && position < datas.size()) {
            BaseNode data = datas.get(position);
            if (data != null) {
                return data.getType();
            }
        }
        return 0;
    }

    /******************刷新Item
     * @param position 第几条消息
     * @param questionOrderId 消息请求订单号*****************/
    @Override
    public void refreshItem(int position, final int questionOrderId, int quSendingState) {
        // Nothing happens when the position is 0, negative or at or past the end of the list.
        if (datas != null && position > 0 && position < datas.size()) {
            QuTextNode node = findQuTextNode(position, questionOrderId);
            if (node != null) {
                node.quSendingState = quSendingState;
                // Redraws at the index where the node was found, not at the position passed in.
                // For example, refreshItem(3, 9, s) when the match sits at index 5 notifies item
                // 5.
                notifyItemChanged(node.position);
            }
        }
    }

    /*********************从position开始向后查找对应的QuTextNode
     * @param position 第几条消息
     * @param questionOrderId 消息请求订单号
     * @return 返回对应的QuTextNode*************************/
    private QuTextNode findQuTextNode(int position, final int questionOrderId) {
        // A negative questionOrderId never matches and returns null at once.
        if (datas != null && position > 0 && position < datas.size()
                && questionOrderId >= 0) {
            // Returns the first match at or after position, so earlier rows are never searched.
            // For example, with QuTextNodes at indexes 3 and 5 holding ids 7 and 9, a search for
            // id 9 from 3 returns the node at 5.
            for (int i = position; i < datas.size(); i++) {
                BaseNode node = datas.get(i);
                if (node instanceof QuTextNode) {
                    QuTextNode tmpNode = (QuTextNode) node;
                    if (tmpNode.questionOrderId == questionOrderId) {
                        // Stores the found index on the node so that refreshItem can pass it to
                        // notifyItemChanged.
                        tmpNode.position = i;
                        return tmpNode;
                    }
                }
            }
        }
        return null;
    }

}
