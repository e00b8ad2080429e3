/*
 * Tests the image loader with real bitmaps. It covers loading a local file that is centre-cropped
 * to the view's size with rounded corners, loading over HTTP through the bridge, showing the error
 * image when a load fails, and rejecting a missing context or URL. load sends the result of each
 * request to a callback that collects code, message and data. It then drains the main looper until
 * a result arrives, because the result is delivered through a posted callback.
 */
package com.tencent.grobot.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.tencent.grobot.R;
import com.tencent.grobot.ui.ImageBridge;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Native graphics mode gives bitmaps real pixels, which the getPixel checks need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Each entry is the callback's code, message and data, in that order.
     */
    private final List<Object[]> results = new ArrayList<>();

    public static byte[] png(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Writes a 40x20 PNG, so a centre-crop to a square view must both scale it and trim it.
     */
    static String pngFile(File dir, String name, int color) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png(40, 20, color));
        }
        return file.getAbsolutePath();
    }

    /**
     * A placeholder Drawable must be shown before loading finishes; the loop then waits up to 500
     * × 10 ms = 5 s, idling the main looper so posted results are delivered.
     */
    private void load(Object url, Object holder, Object error, int radius, ImageView view) throws Exception {
        ImageLoader.load(activity, url, holder, error, radius, view,
                (code, msg, data) -> results.add(new Object[]{code, msg, data}));
        if (holder instanceof Drawable) {
            assertSame(holder, view.getDrawable());
        }
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void localFileIsCentreCroppedWithRoundedCorners() throws Exception {
        ImageView view = new ImageView(activity);
        // Laying the view out at 10x10 gives the loader its target size.
        view.layout(0, 0, 10, 10);
        Drawable holder = new ColorDrawable(Color.GRAY);
        load(pngFile(folder.getRoot(), "red.png", Color.RED), holder, null, 4, view);

        // The callback message is shown if the code isn't 0.
        assertEquals(String.valueOf(results.get(0)[1]), 0, results.get(0)[0]);
        Bitmap shown = ((BitmapDrawable) results.get(0)[2]).getBitmap();
        assertEquals(10, shown.getWidth());
        assertEquals(10, shown.getHeight());
        // The centre pixel stays red, while radius 4 leaves corner (0, 0) outside the rounded
        // shape and transparent.
        assertEquals(Color.RED, shown.getPixel(5, 5));
        assertEquals(Color.TRANSPARENT, shown.getPixel(0, 0));
        assertSame(results.get(0)[2], view.getDrawable());
    }

    @Test
    public void httpUrlLoadsThroughTheBridge() throws Exception {
        byte[] body = png(8, 6, Color.BLUE);
        // Port 0 picks a free port, which is read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pic.png", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            ImageView view = new ImageView(activity);
            // The -1 arguments are passed as given, and the wait below uses the drawable appearing
            // as its signal instead of a callback.
            ImageBridge.loadImage(activity, "http://127.0.0.1:" + server.getAddress().getPort() + "/pic.png", -1, -1, -1, view);
            for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
            // Width 8 matches the served image, so nothing resized it.
            assertEquals(8, view.getDrawable().getIntrinsicWidth());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void failedLoadReportsMinusOneAndShowsTheErrorImage() throws Exception {
        ImageView view = new ImageView(activity);
        // A missing file gives code -1, and the error image comes from the given resource id.
        load(new File(folder.getRoot(), "missing.png").getPath(), null, R.drawable.indicator_focus, 0, view);
        assertEquals(-1, results.get(0)[0]);
        assertEquals(R.drawable.indicator_focus, shadowOf(view.getDrawable()).getCreatedFromResId());

        // A null context or null URL throws at once, before any callback is used.
        assertThrows(IllegalArgumentException.class, () -> ImageLoader.load(null, "x", null, null, 0, view, null));
        assertThrows(IllegalArgumentException.class, () -> ImageLoader.load(activity, null, null, null, 0, view, null));
    }
}
