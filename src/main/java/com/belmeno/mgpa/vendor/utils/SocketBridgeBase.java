package com.belmeno.mgpa.vendor.utils;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import com.belmeno.mgpa.vendor.VendorBridgeManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A bridge to a maker's daemon behind a local socket: each line it sends is a message for
 * onSocketMessage, and game information goes back to it as a line.
 */
public abstract class SocketBridgeBase extends BaseVendorBridge {
    private OutputStream socketOut;

    public abstract void onSocketMessage(String msg);

    public abstract String getSocketName();

    /**
     * Connects off the caller's thread; connected or not, the chain walks on, and a connected
     * socket is then read until it closes.
     */
    @Override
    public void checkVendorServer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LocalSocket socket = new LocalSocket();
                try {
                    socket.connect(new LocalSocketAddress(getSocketName()));
                    socketOut = socket.getOutputStream();
                    VendorBridgeManager.setAvailableVendorBridgeAdapter(SocketBridgeBase.this);
                } catch (IOException e) {
                    LogUtil.debug("socket %s is not available: %s", getSocketName(), e.getMessage());
                    checkSuccessor();
                    return;
                }
                checkSuccessor();
                try {
                    readMessages(socket.getInputStream());
                } catch (IOException e) {
                    LogUtil.debug("socket %s closed: %s", getSocketName(), e.getMessage());
                }
            }
        }, getSocketName()).start();
    }

    void readMessages(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        for (String line; (line = reader.readLine()) != null; ) {
            onSocketMessage(line);
        }
    }

    @Override
    public void updateGameInfo(String gameInfoStr) {
        if (socketOut == null) {
            return;
        }
        try {
            socketOut.write((gameInfoStr + "\n").getBytes(StandardCharsets.UTF_8));
            socketOut.flush();
        } catch (IOException e) {
            LogUtil.error("send game info to socket %s failed: %s", getSocketName(), e.getMessage());
        }
    }
}
