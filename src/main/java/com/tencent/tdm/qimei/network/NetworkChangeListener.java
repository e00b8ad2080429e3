package com.tencent.tdm.qimei.network;

/**
 * Told by NetworkMonitor of the connection state after each connectivity change.
 */
public interface NetworkChangeListener {
    void onNetworkConnected();

    void onNetworkDisconnected();
}
