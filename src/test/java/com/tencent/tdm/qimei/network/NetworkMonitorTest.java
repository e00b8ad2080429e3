/*
 * Registers a NetworkMonitor on the application context and adds two listeners to its listeners
 * map. It then sets Robolectric's active network and sends a connectivity broadcast to check that
 * each listener hears up or down to match that network. Delivery may finish off the main thread,
 * so callbacks land in a thread-safe list and broadcastAndWait polls until the expected count
 * arrives.
 */
package com.tencent.tdm.qimei.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorTest {
    /**
     * Listener callbacks may write this from another thread while the test thread reads it.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();

    private NetworkChangeListener listener(String name) {
        return new NetworkChangeListener() {
            @Override
            public void onNetworkConnected() {
                heard.add(name + ":up");
            }

            @Override
            public void onNetworkDisconnected() {
                heard.add(name + ":down");
            }
        };
    }

    private void broadcastAndWait(Context context, int expected) throws InterruptedException {
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper lets the registered receiver handle the broadcast.
        ShadowLooper.idleMainLooper();
        // Polls up to 200 times at 10 ms, about two seconds; the exact count in the assertion also
        // fails if extra callbacks arrived.
        for (int i = 0; i < 200 && heard.size() < expected; i++) {
            Thread.sleep(10);
        }
        assertEquals(expected, heard.size());
    }

    @Test
    public void everyListenerHearsTheRealStateOnEachBroadcast() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkMonitor monitor = NetworkMonitor.register(context);
        // The listener is the map key; the value here is only its name.
        monitor.listeners.put(listener("a"), "a");
        monitor.listeners.put(listener("b"), "b");

        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        broadcastAndWait(context, 2);
        // The result is sorted before comparing because the two listeners may be called in either
        // order.
        assertEquals(List.of("a:up", "b:up"), heard.stream().sorted().toList());

        heard.clear();
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        broadcastAndWait(context, 2);
        assertEquals(List.of("a:down", "b:down"), heard.stream().sorted().toList());
    }
}
