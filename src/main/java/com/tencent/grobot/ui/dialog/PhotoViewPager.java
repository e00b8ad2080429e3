/*
 * A plain ViewPager subclass that can be built from layout XML through the context-and-attributes
 * constructor.
 */
package com.tencent.grobot.ui.dialog;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class PhotoViewPager extends ViewPager {
    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
