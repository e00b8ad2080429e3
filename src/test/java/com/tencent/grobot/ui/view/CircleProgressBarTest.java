/*
 * Draws a CircleProgressBar built from attributes into a 100 by 100 bitmap and samples one pixel
 * on each side of the ring to see how far the progress arc has filled. The bar runs from 0 to 200
 * with 10 px arcs and anti-aliasing off, so each sampled pixel is either exactly the blue
 * background arc or progress colour. Every setProgress animates, so the test advances the main
 * looper by two seconds before sampling.
 */
package com.tencent.grobot.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.grobot.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleProgressBarTest {
    /**
     * A #RRGGBB colour parses as opaque, so the #0000FF background arc reads back with alpha FF.
     */
    private static final int BG = 0xFF0000FF;

    /**
     * Both sample points lie 5 px inside the left and right edges at mid-height, on the 10 px wide
     * ring.
     */
    private int[] ringPixels(View bar) {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(bitmap));
        // the right side of the ring fills first, the left side last
        return new int[]{bitmap.getPixel(95, 50), bitmap.getPixel(5, 50)};
    }

    @Test
    public void ringAnimatesTowardsTheClampedProgressAndResets() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.antiAlias, "false")
                .addAttribute(R.attr.maxValue, "200")
                .addAttribute(R.attr.minValue, "0")
                .addAttribute(R.attr.progress, "0")
                .addAttribute(R.attr.progressWidth, "10px")
                .addAttribute(R.attr.bgArcWidth, "10px")
                .addAttribute(R.attr.bgArcColor, "#0000FF")
                .build();
        CircleProgressBar bar = new CircleProgressBar(activity, attrs);
        // With no width limit and at most 100 px of height, the bar measures 150 by 100; it is
        // then fixed at 100 by 100 for drawing.
        bar.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST));
        assertEquals(150, bar.getMeasuredWidth());
        assertEquals(100, bar.getMeasuredHeight());
        bar.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 100, 100);
        assertEquals(BG, ringPixels(bar)[0]);

        // 100 of a 200 maximum is half the ring, so the right side fills while the left still
        // shows the background.
        bar.setProgress(100);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        int[] half = ringPixels(bar);
        assertNotEquals(BG, half[0]);
        assertEquals(BG, half[1]);

        // 500 exceeds the maximum and is clamped to 200, so the ring fills through to the left
        // side.
        bar.setProgress(500);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNotEquals(BG, ringPixels(bar)[1]);

        // an animation interrupted by another does not refill the ring after reset
        bar.setProgress(100);
        bar.setProgress(200);
        // reset runs before the looper advances, while the second animation is still pending.
        bar.reset();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        int[] empty = ringPixels(bar);
        assertEquals(BG, empty[0]);
        assertEquals(BG, empty[1]);
    }
}
