package com.belmeno.mgpa.vendor.services;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for vivo's perfsdkmon daemon (a system daemon of the phone, not here): it listens on
 * a UNIX-domain socket at the path named after the socket's name, keeps the lines its client
 * writes and writes lines to it.
 */
public class PerfsdkmonDaemon implements Closeable {
    public final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private final Path path;
    private final ServerSocketChannel server;
    private volatile SocketChannel client;

    /** Where the socket of the given name lives on this machine. */
    public static Path pathOf(String socketName) {
        return Path.of(System.getProperty("java.io.tmpdir"), socketName);
    }

    public PerfsdkmonDaemon(String socketName) throws IOException {
        path = pathOf(socketName);
        Files.deleteIfExists(path);
        server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        server.bind(UnixDomainSocketAddress.of(path));
        Thread thread = new Thread(this::serve, socketName);
        thread.setDaemon(true);
        thread.start();
    }

    private void serve() {
        try {
            while (true) {
                client = server.accept();
                ByteBuffer buffer = ByteBuffer.allocate(1024);
                ByteArrayOutputStream line = new ByteArrayOutputStream();
                while (client.read(buffer) >= 0) {
                    buffer.flip();
                    while (buffer.hasRemaining()) {
                        byte b = buffer.get();
                        if (b == '\n') {
                            received.add(line.toString(StandardCharsets.UTF_8));
                            line.reset();
                        } else {
                            line.write(b);
                        }
                    }
                    buffer.clear();
                }
            }
        } catch (IOException e) {
            // closed
        }
    }

    /** Writes each line to the connected client. */
    public void send(String... lines) throws IOException {
        for (String line : lines) {
            ByteBuffer buffer = ByteBuffer.wrap((line + "\n").getBytes(StandardCharsets.UTF_8));
            while (buffer.hasRemaining()) {
                client.write(buffer);
            }
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
        if (client != null) {
            client.close();
        }
        Files.deleteIfExists(path);
    }
}
