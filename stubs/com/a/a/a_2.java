/*
 * Builds an image load: the setters record transformations, placeholder, error picture and
 * listener, and a(ImageView) or j() starts it. A pooled thread decodes the file path or http(s)
 * URL with BitmapFactory and runs each transformation at the view's size, or at the bitmap's own
 * size when the view has none yet. It then posts the drawable or the failure to the main thread,
 * where the view is set only if no listener took it.
 */
package com.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.a.a.d.d.a.d;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the image library's request builder (kept under its obfuscated names). The
 * picture is read and decoded off the main thread with BitmapFactory, the transformations are
 * applied in order, and the result reaches the view and the listener on the main thread.
 */
public class a_2 {
    private static final ExecutorService LOADER = Executors.newCachedThreadPool();

    private final Context context;
    private final String url;
    private d[] transformations = new d[0];
    private Drawable placeholder;
    private int placeholderId;
    private Drawable errorDrawable;
    private int errorId;
    private com.a.a.h.d listener;

    a_2(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public a_2 c() {
        return this;
    }

    public a_2 d() {
        return this;
    }

    public a_2 a(d[] transformations) {
        this.transformations = transformations;
        return this;
    }

    public a_2 a(Drawable placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    public a_2 a(int placeholderId) {
        this.placeholderId = placeholderId;
        return this;
    }

    public a_2 b(Drawable errorDrawable) {
        this.errorDrawable = errorDrawable;
        return this;
    }

    public a_2 b(int errorId) {
        this.errorId = errorId;
        return this;
    }

    public a_2 a(com.a.a.h.d listener) {
        this.listener = listener;
        return this;
    }

    /** Loads into the view, showing the placeholder meanwhile. */
    public void a(ImageView view) {
        show(view, placeholder, placeholderId);
        start(view);
    }

    /** Loads for the listener alone. */
    public void j() {
        start(null);
    }

    private void show(ImageView view, Drawable drawable, int resId) {
        if (drawable != null) {
            view.setImageDrawable(drawable);
        } else if (resId > 0) {
            view.setImageResource(resId);
        }
    }

    private void start(final ImageView view) {
        final int width = view != null ? view.getWidth() : 0;
        final int height = view != null ? view.getHeight() : 0;
        final Handler main = new Handler(Looper.getMainLooper());
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap = decode();
                    for (d transformation : transformations) {
                        bitmap = transformation.apply(bitmap, width > 0 ? width : bitmap.getWidth(),
                                height > 0 ? height : bitmap.getHeight());
                    }
                    final Drawable resource = new BitmapDrawable(context.getResources(), bitmap);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if ((listener == null || !listener.onResourceReady(resource, url, null, false, true))
                                    && view != null) {
                                view.setImageDrawable(resource);
                            }
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if ((listener == null || !listener.onException(e, url, null, true)) && view != null) {
                                show(view, errorDrawable, errorId);
                            }
                        }
                    });
                }
            }
        });
    }

    private Bitmap decode() throws IOException {
        boolean remote = url.startsWith("http://") || url.startsWith("https://");
        try (InputStream in = remote ? new URL(url).openStream() : new FileInputStream(url)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("cannot decode image " + url);
            }
            return bitmap;
        }
    }
}
