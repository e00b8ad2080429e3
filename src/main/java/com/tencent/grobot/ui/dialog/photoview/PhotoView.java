/*
 * On each finger lift, decides whether the touch fell on the image as drawn (its intrinsic bounds
 * after the image matrix has scaled and moved it) or beside it. A tap on the image calls
 * performClick, and a tap beside it calls the outside-tap listener.
 */
package com.tencent.grobot.ui.dialog.photoview;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a photo; a tap on the drawn photo clicks the view, a tap beside it goes to the
 * outside-tap listener.
 */
public class PhotoView extends ImageView {
    private OnOutsidePhotoTapListener outsidePhotoTapListener;

    public PhotoView(Context context) {
        super(context);
    }

    public void setOnOutsidePhotoTapListener(OnOutsidePhotoTapListener listener) {
        outsidePhotoTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            Drawable drawable = getDrawable();
            RectF drawn = new RectF();
            if (drawable != null) {
                drawn.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                getImageMatrix().mapRect(drawn);
                // The image matrix works in content coordinates, so the padding is added to
                // compare with event coordinates. For example, a 100×50 drawable with scale 2, an
                // x-shift of 10 and padding 5 maps to (15,5)-(215,105).
                drawn.offset(getPaddingLeft(), getPaddingTop());
            }
            // With no drawable the rectangle stays empty, so contains() is false and the tap
            // counts as outside.
            if (drawn.contains(event.getX(), event.getY())) {
                performClick();
            } else if (outsidePhotoTapListener != null) {
                outsidePhotoTapListener.onOutsidePhotoTap(this);
            }
        }
        // Returning true for every action, ACTION_DOWN included, keeps the whole gesture coming to
        // this view. It also keeps ImageView's own click handling from running, since
        // super.onTouchEvent is never called.
        return true;
    }
}
