/*
 * Tests the dynamic callback proxy. Each interface call is sent as JSON to the JS side, and its
 * arguments are kept under the custom name and method name. Methods declared on Object are
 * answered by the proxy itself using identity.
 */
package com.syrotro.gcloud.msdk.pelronix.core.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MSDKCallbackProxyTest {
    interface LoginObserver {
        void onLogin(int code, String msg);

        int onQuery();
    }

    @Test
    public void callsGoToJsAndTheirArgumentsAreKept() {
        LoginObserver observer = MSDKCallbackProxy.create(LoginObserver.class, "loginObserver", "seq9");
        observer.onLogin(1, "ok");
        // The first line logged under PxEmbedMgr is the JSON for the call, carrying the sequence
        // id, custom name and method name given to create.
        String toJs = ShadowLog.getLogsForTag("PxEmbedMgr").get(0).msg;
        assertTrue(toJs, toJs.contains("\"seqID\":\"seq9\"") && toJs.contains("\"customName\":\"loginObserver\"")
                && toJs.contains("\"methodName\":\"onLogin\""));
        // Arguments are kept in call order under the custom name and method; an unknown name gives
        // an empty list instead of null.
        assertEquals(List.of(1, "ok"), MSDKCallbackProxy.getCallbackArgs("loginObserver", "onLogin"));
        assertTrue(MSDKCallbackProxy.getCallbackArgs("nobody", "onLogin").isEmpty());

        // A method with an int return gives 0 instead of failing.
        assertEquals(0, observer.onQuery());
        // hashCode, equals and toString are answered by identity, so the proxy equals only itself.
        assertEquals(System.identityHashCode(observer), observer.hashCode());
        assertTrue(observer.equals(observer));
        assertNotEquals(observer, new Object());
        assertTrue(observer.toString().contains("@"));
    }
}
