/*
 * Keeps one shared monitor that hands itself to MonitorRegistry on each connectivity broadcast
 * and, when run, tells every registered listener whether the network is up or down. register must
 * be called first so the receiver is hooked to a Context. run reads the state through
 * NetworkStateChecker, not the stored ConnectivityManager. The running flag, held for the length
 * of run, stops onReceive from handing the monitor over again mid-pass.
 */
package com.tencent.tdm.qimei.network;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.tencent.tdm.qimei.task.MonitorRegistry;
import com.tencent.tdm.qimei.util.NetworkStateChecker;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class NetworkMonitor extends BroadcastReceiver implements Runnable {

    public static NetworkMonitor instance = null;

    /**
     * Lazily creates the shared instance; the null check is repeated inside the lock so two
     * threads racing past the first check create only one.
     */
    public static NetworkMonitor getInstance() {
        if (instance == null) {
            synchronized (NetworkMonitor.class) {
                if (instance == null) {
                    instance = new NetworkMonitor();
                }
            }
        }
        return instance;
    }

    /**
     * Starts the monitor: hands it the context's ConnectivityManager and registers it for
     * connectivity broadcasts.
     */
    public static NetworkMonitor register(Context context) {
        NetworkMonitor monitor = getInstance();
        monitor.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        context.registerReceiver(monitor, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        return monitor;
    }

    /**
     * Stores the flag on the given monitor and echoes it back, so a caller can set and test it in
     * one expression.
     */
    public static boolean setConnected(NetworkMonitor monitor, boolean connected) {
        monitor.connected = connected;
        return connected;
    }

    /**
     * Listeners are the keys; the concurrent map lets run iterate while entries are added or
     * removed without throwing.
     */
    public final Map<NetworkChangeListener, String> listeners = new ConcurrentHashMap<>();

    public ConnectivityManager connectivityManager;
    public volatile boolean running = false;
    public volatile boolean connected = false;
    public ConnectivityManager.NetworkCallback networkCallback;

    @SuppressLint("MissingPermission")
    @Override
    public void run() {
        running = true;
        boolean isConnected = NetworkStateChecker.isConnected();
        if (isConnected) {
            for (NetworkChangeListener listener : listeners.keySet()) {
                listener.onNetworkConnected();
            }
        } else {
            for (NetworkChangeListener listener : listeners.keySet()) {
                listener.onNetworkDisconnected();
            }
        }
        running = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Schedule a listener notification unless one is already in progress
        if (!running) {
            MonitorRegistry.getInstance().register(this);
        }
    }
}
