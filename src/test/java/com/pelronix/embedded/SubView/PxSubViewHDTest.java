/*
 * Tests the embedded subview's lifecycle from its first use to Close. Calls made before the
 * surface texture exists are answered with fallback codes, and the last URL is kept for later.
 * When the surface becomes available, the view creates a controller, loads that URL and reports
 * through the listener. Touch, size, orientation and visibility changes are then forwarded to the
 * controller. A new texture replaces the controller, and Close is accepted only on the main
 * thread. A dynamic proxy records each listener call as a string, so the test can compare the
 * exact order of calls.
 */
package com.pelronix.embedded.SubView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.pelronix.embedded.IPxViewListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class PxSubViewHDTest {
    private final List<String> events = new ArrayList<>();

    /**
     * Records each listener call as the method name plus Arrays.toString of its arguments, or the
     * name alone when there are none.
     */
    private IPxViewListener recorder() {
        return (IPxViewListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IPxViewListener.class},
                (proxy, method, args) -> {
                    events.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return null;
                });
    }

    /**
     * Reads the private controller field by reflection, because the view swaps controllers when
     * its texture changes.
     */
    private static PxSubViewCtrl ctrl(PxSubViewHD view) throws Exception {
        Field field = PxSubViewHD.class.getDeclaredField("mPxViewCtrl");
        field.setAccessible(true);
        return (PxSubViewCtrl) field.get(view);
    }

    @Test
    public void surfaceCreatesTheControllerAndCallsReachIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // in a window without hardware acceleration
        PxSubViewHD view = new PxSubViewHD(activity) {
            @Override
            public boolean isHardwareAccelerated() {
                return false;
            }
        };
        view.SetPxViewListener(recorder());
        // With no surface yet, Close and PostMessage return -1, SendMessage returns an empty
        // string, and loads return 1; the URL is kept and used once the surface appears.
        assertEquals(-1, view.Close());
        assertEquals(1, view.LoadData(new byte[]{1}, "text/html"));
        assertEquals(-1, view.PostMessage("early"));
        assertEquals("", view.SendMessage("early"));
        assertEquals(1, view.LoadUrl("https://page/one"));
        activity.setContentView(view);
        // Attaching to a window without hardware acceleration reports -1 at once instead of
        // waiting for a surface.
        assertEquals(List.of("OnViewLoaded[-1, HardwareAccelerated not open]"), events);

        events.clear();
        view.onSurfaceTextureAvailable(new SurfaceTexture(0), 100, 100);
        // The controller loads the last URL given, page/one, and reports the load before the
        // success.
        assertEquals(List.of("OnLoadComplete[https://page/one, 0]", "OnViewLoaded[0, success]"), events);
        PxSubViewCtrl first = ctrl(view);
        assertEquals(0, view.LoadUrl("https://page/two"));
        assertEquals(0, view.LoadData("<p>".getBytes(), "text/html"));
        assertEquals(0, view.PostMessage("hi"));
        // SendMessage echoes its text, and both messages also reach the listener as OnMessage.
        assertEquals("ask", view.SendMessage("ask", 1));
        assertTrue(events.containsAll(List.of("OnMessage[hi]", "OnMessage[ask]")));

        long now = SystemClock.uptimeMillis();
        assertTrue(view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0)));
        assertTrue(view.SetTouchType(false));
        // After touch is turned off, the same view stops consuming events, so dispatch returns
        // false.
        assertFalse(view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0)));

        // Size changes go to the same controller; the orientation is read from the current
        // configuration, which is why the qualifier is switched first.
        view.onSurfaceTextureSizeChanged(new SurfaceTexture(0), 200, 120);
        assertEquals(200, first.width);
        RuntimeEnvironment.setQualifiers("+land");
        view.onSurfaceTextureSizeChanged(new SurfaceTexture(0), 120, 200);
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, first.orientation);
        view.setVisibility(View.INVISIBLE);
        assertTrue(first.paused);
        view.setVisibility(View.VISIBLE);
        assertFalse(first.paused);

        events.clear();
        // A different texture destroys the old controller and builds a new one with another id,
        // which reloads the most recent URL, page/two.
        view.onSurfaceTextureUpdated(new SurfaceTexture(1));
        assertNotEquals(first.GetPxViewId(), view.GetPxViewId());
        assertEquals(List.of("OnViewDestroy", "OnLoadComplete[https://page/two, 0]"), events);
        assertEquals(0, view.LoadUrl("https://page/three"));
        assertEquals("https://page/three", ctrl(view).page);

        AtomicInteger offMain = new AtomicInteger();
        // Close from a background thread returns -2 and leaves the view open; the main-thread
        // Close then succeeds with 0 and reports OnViewDestroy.
        Thread thread = new Thread(() -> offMain.set(view.Close()));
        thread.start();
        thread.join();
        assertEquals(-2, offMain.get());
        assertEquals(0, view.Close());
        assertEquals("OnViewDestroy", events.get(events.size() - 1));
        // the TextureView releases the texture it hands back
        assertTrue(view.onSurfaceTextureDestroyed(new SurfaceTexture(1)));
    }
}
