/*
 * Shows text notices through one shared instance; each call builds and shows a new Toast with the
 * given duration.
 */
package com.tencent.grobot.common;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    private static final ToastUtils INSTANCE = new ToastUtils();

    public static ToastUtils getInstance() {
        return INSTANCE;
    }

    public void showTextToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
