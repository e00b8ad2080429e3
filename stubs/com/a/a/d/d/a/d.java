package com.a.a.d.d.a;

import android.content.Context;
import android.graphics.Bitmap;

import com.a.a.d.b.a.c;

/**
 * Stand-in for the image library's bitmap transformation (kept under its obfuscated name):
 * a step applied to a decoded bitmap with the library's bitmap pool.
 */
public abstract class d {
    private final c pool;

    public d(Context context) {
        this(new c());
    }

    public d(c pool) {
        this.pool = pool;
    }

    protected abstract Bitmap transform(c pool, Bitmap toTransform, int outWidth, int outHeight);

    public abstract String getId();

    /** Applies the step for an output of the given size. */
    public Bitmap apply(Bitmap source, int outWidth, int outHeight) {
        return transform(pool, source, outWidth, outHeight);
    }
}
