/*
 * Shows an answer's pictures in the row's chat_list container; the static showPictures does the
 * work and ChatGiftItemViewHolder uses it too.
 */
package com.tencent.grobot.ui.adapter.ViewHolder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.grobot.R;
import com.tencent.grobot.common.model.AnsPicNode;
import com.tencent.grobot.common.model.BaseNode;
import com.tencent.grobot.ui.ImageBridge;

import java.util.List;

/**
 * Row of an answer's pictures, each loaded through ImageBridge.
 */
public class ChatPicItemViewHolder extends BaseViewHolder<AnsPicNode> {
    private final LinearLayout pictures;

    public ChatPicItemViewHolder(Context context, int type, OnItemClickListener listener) {
        super(context, null, R.layout.chat_item_list, type, listener);
        pictures = itemView.findViewById(R.id.chat_list);
    }

    @Override
    public void bindData(AnsPicNode data) {
        showPictures(pictures, data.picList);
        listenForClick(data);
    }

    /** Puts an ImageView per picture into the row's list, each loaded through ImageBridge. */
    static void showPictures(LinearLayout pictures, List<BaseNode.PicStyleElement> elements) {
        // Without clearing, a reused holder would show the previous node's pictures alongside the
        // new ones.
        pictures.removeAllViews();
        for (BaseNode.PicStyleElement element : elements) {
            ImageView picture = new ImageView(pictures.getContext());
            // Full width, wrapped height and adjusted view bounds let each picture fill the row's
            // width while keeping its aspect ratio.
            picture.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            picture.setAdjustViewBounds(true);
            // -1 is passed for the placeholder, the error image and the radius; every bind makes
            // new ImageViews, so none carry over between binds.
            ImageBridge.loadImage(pictures.getContext(), element.imageUrl, -1, -1, -1, picture);
            pictures.addView(picture);
        }
    }
}
