package com.a.a.d.b.a;

import android.graphics.Bitmap;

/**
 * Stand-in for the image library's bitmap pool (kept under its obfuscated name). It keeps
 * nothing: it has no bitmap to give and takes none back.
 */
public class c {
    public Bitmap a(int width, int height, Bitmap.Config config) {
        return null;
    }

    public boolean a(Bitmap bitmap) {
        return false;
    }
}
