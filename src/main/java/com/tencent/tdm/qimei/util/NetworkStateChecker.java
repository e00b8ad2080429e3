package com.tencent.tdm.qimei.util;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.tdm.qimei.network.NetworkMonitor;

public final class NetworkStateChecker {
    /**
     * The device's connection state, read from the ConnectivityManager that NetworkMonitor holds;
     * false when it holds none or there is no active network.
     */
    public static boolean isConnected() {
        ConnectivityManager manager = NetworkMonitor.getInstance().connectivityManager;
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
