/*
 * Tests the JS-facing view wrapper. Each operation is answered through the callback as method
 * name, view id, number, code and message. A view is created when an activity is available, added
 * to the activity's content as a wrapper that holds the embedded subview, and reports success once
 * its surface texture exists. After removal, or without an activity, each call answers with an
 * error code instead of throwing. Both static activity holders are cleared after each test so one
 * test's activity can't reach the next.
 */
package com.syrotro.gcloud.msdk.pelronix.core.pxview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.view.ViewGroup;

import com.pelronix.embedded.SubView.PxSubViewHD;
import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.vm.MSDKPxViewWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JSMSDKPxViewTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> answers = new ArrayList<>();

    private JSMSDKPxViewCallback recorder() {
        return (JSMSDKPxViewCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{JSMSDKPxViewCallback.class},
                (proxy, method, args) -> answers.add(method.getName() + Arrays.toString(args)));
    }

    private String last() {
        return answers.get(answers.size() - 1);
    }

    @After
    public void tearDown() {
        JSMSDKPxView.setActivity(null);
        MSDKPlatform.setActivityCur(null);
    }

    @Test
    public void viewIsCreatedShownAndRemovedThroughTheCallback() {
        MSDKPlatform.setActivityCur(activity);
        JSMSDKPxView view = new JSMSDKPxView("s1", 7, recorder());
        // Creation uses the platform's current activity and answers code 0 with an empty message.
        assertEquals("onViewCreated[s1, 7, 0, ]", last());
        view.addView();
        ViewGroup content = activity.findViewById(android.R.id.content);
        MSDKPxViewWrapper wrapper = (MSDKPxViewWrapper) content.getChildAt(0);
        // A second add finds the wrapper already attached and answers code 11.
        view.addView();
        assertEquals("onViewAdded[s1, 7, 11, this view already has a parent]", last());

        PxSubViewHD pxView = (PxSubViewHD) wrapper.getChildAt(0);
        // The success for addView arrives only once the subview's surface texture becomes
        // available.
        pxView.onSurfaceTextureAvailable(new SurfaceTexture(0), 100, 100);
        assertEquals("onViewAdded[s1, 7, 0, success]", last());
        view.setPosition(10, 20);
        assertEquals("onSetPosition[s1, 7, 0, ]", last());
        // setPosition moves the wrapper itself, so its y becomes 20; setSize changes its layout
        // width.
        assertEquals(20f, wrapper.getY(), 0f);
        view.setSize(300, 200);
        assertEquals(300, wrapper.getLayoutParams().width);
        view.loadUrl("https://page");
        assertEquals("onLoadUrl[s1, 7, 0, https://page]", last());
        view.setVisibility(false);
        assertEquals("onSetVisibility[s1, 7, 0, ]", last());
        assertFalse(view.isVisible());
        // A message posted from the subview reaches the callback as onViewMessage.
        pxView.PostMessage("hello");
        assertEquals("onViewMessage[s1, 7, 0, hello]", last());

        view.remove();
        assertEquals(0, content.getChildCount());
        // After remove, calls find no view and answer code 11 with a null id.
        view.setPosition(1, 2);
        assertEquals("onSetPosition[null, 7, 11, no view found to set position]", last());
        // Closing the subview after removal still reports onViewRemoved with the original id.
        pxView.Close();
        assertEquals("onViewRemoved[s1, 7, 0, ]", last());
    }

    @Test
    public void withoutActivityOrViewTheCallsAnswerTheirCodes() {
        JSMSDKPxView view = new JSMSDKPxView("s2", 8, recorder());
        // With neither activity holder set, creation and later calls answer -1 and ask for
        // setActivity.
        assertEquals("onViewCreated[s2, 8, -1, no activity found, did you setActivity?]", last());
        view.loadUrl("https://page");
        assertEquals("onLoadUrl[s2, 8, -1, no activity found, did you setActivity?]", last());
        JSMSDKPxView.setActivity(activity);
        view.addView();
        // Setting the activity afterwards doesn't create the view, so adding and resizing answer
        // code 11.
        assertEquals("onViewAdded[s2, 8, 11, no view found to add]", last());
        view.setSize(1, 1);
        assertEquals("onSetSize[s2, 8, 11, no view found to set size]", last());
        // Exactly four answers, one for each call, confirm that no call answered twice.
        assertTrue(answers.size() == 4);
    }
}
