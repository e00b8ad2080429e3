/*
 * Converts dp to whole pixels with rounding: 3 dp at density 1.5 gives 5.
 */
package com.tencent.grobot.common;

import android.content.Context;

public class ViewUtils {
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
