package com.a.a.d.d.a;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Stand-in for the image library's bitmap helpers (kept under its obfuscated name): a is the
 * centre crop.
 */
public final class r {
    /**
     * Scales the source so that it covers width x height and cuts off what stands over, drawing
     * into toReuse when one is given.
     */
    public static Bitmap a(Bitmap toReuse, Bitmap source, int width, int height) {
        if (source == null || (source.getWidth() == width && source.getHeight() == height)) {
            return source;
        }
        float scale;
        float dx = 0;
        float dy = 0;
        if (source.getWidth() * height > width * source.getHeight()) {
            scale = (float) height / source.getHeight();
            dx = (width - source.getWidth() * scale) * 0.5f;
        } else {
            scale = (float) width / source.getWidth();
            dy = (height - source.getHeight() * scale) * 0.5f;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(Math.round(dx), Math.round(dy));
        Bitmap result = toReuse != null ? toReuse : Bitmap.createBitmap(width, height,
                source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(source, matrix, new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
