/*
 * Callback for a tap that lands on an ImageView but beside its drawn image.
 */
package com.tencent.grobot.ui.dialog.photoview;

import android.widget.ImageView;

public interface OnOutsidePhotoTapListener {
    void onOutsidePhotoTap(ImageView imageView);
}
