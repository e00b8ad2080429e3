/*
 * Robolectric shadow that gives LocalSocket a real connection. connect opens a blocking
 * UNIX-domain SocketChannel to the path PerfsdkmonDaemon.pathOf gives for the socket name, and
 * both streams wrap that one channel. connect must come before any read or write, because the
 * streams use the channel field at that moment.
 */
package com.belmeno.mgpa.vendor.utils;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import com.belmeno.mgpa.vendor.services.PerfsdkmonDaemon;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * The phone's local sockets, which Robolectric lacks: a socket named as on the phone is reached
 * at the stand-in daemon's path through the JDK's UNIX-domain SocketChannel.
 */
@Implements(LocalSocket.class)
public class ShadowLocalSocket {
    private SocketChannel channel;

    @Implementation
    protected void connect(LocalSocketAddress endpoint) throws IOException {
        channel = SocketChannel.open(UnixDomainSocketAddress.of(PerfsdkmonDaemon.pathOf(endpoint.getName())));
    }

    @Implementation
    protected InputStream getInputStream() {
        return new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                // Masks the byte to 0–255 so that a 0xFF byte isn't taken for the -1 end-of-stream
                // marker.
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                // The channel is blocking, so this waits for at least one byte and returns -1 once
                // the peer closes.
                return channel.read(ByteBuffer.wrap(b, off, len));
            }
        };
    }

    @Implementation
    protected OutputStream getOutputStream() {
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                ByteBuffer buffer = ByteBuffer.wrap(b, off, len);
                // Loops until the whole slice is sent, in case one write takes only part of it.
                while (buffer.hasRemaining()) {
                    channel.write(buffer);
                }
            }
        };
    }
}
