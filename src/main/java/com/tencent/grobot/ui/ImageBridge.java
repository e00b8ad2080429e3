/*
 * Hands image loads to ImageLoader with null as the last argument; ChatPicItemViewHolder passes -1
 * for holder, error and radius.
 */
package com.tencent.grobot.ui;

import android.content.Context;
import android.widget.ImageView;

import com.tencent.grobot.imageloader.ImageLoader;

public class ImageBridge {
    public static void loadImage(Context context, String url, int holder, int error, int radius, ImageView view) {
        ImageLoader.load(context, url, holder, error, radius, view, null);
    }
}
