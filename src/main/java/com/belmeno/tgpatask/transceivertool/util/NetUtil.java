/*
 * Measures UDP round trips: sendUDPClient sends the same payload count times from one socket and
 * records, for each probe, whether an answer came within the timeout, the round-trip milliseconds
 * and the answer's text. isIPv4 checks for a dotted-quad address with each part from 0 to 255.
 */
package com.belmeno.tgpatask.transceivertool.util;

import com.belmeno.tgpatask.transceivertool.model.NetworkData;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class NetUtil {
    /**
     * Sends count UDP probes with the content to ip:port, interval ms apart, each waiting up to
     * timeout ms for an answer.
     */
    public static List<NetworkData> sendUDPClient(String ip, int port, int count, String content, int timeout,
                                                  int interval) throws Exception {
        List<NetworkData> results = new ArrayList<>();
        byte[] payload = content.getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket()) {
            // The limit applies to each receive separately; 0 would block until an answer comes.
            socket.setSoTimeout(timeout);
            InetAddress address = InetAddress.getByName(ip);
            // 65507 is the largest UDP payload over IPv4, and every probe shares this buffer, so
            // each answer is decoded into a String before the next receive.
            byte[] buffer = new byte[65507];
            for (int i = 0; i < count; i++) {
                NetworkData data = new NetworkData();
                long start = System.nanoTime();
                socket.send(new DatagramPacket(payload, payload.length, address, port));
                try {
                    DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
                    socket.receive(answer);
                    // Nanoseconds to whole milliseconds, truncated, so 2,700,000 ns gives 2.
                    data.mRTT = (int) ((System.nanoTime() - start) / 1000000);
                    data.mRawContent = new String(answer.getData(), 0, answer.getLength(), StandardCharsets.UTF_8);
                    data.mResult = true;
                } catch (SocketTimeoutException e) {
                    data.mResult = false;
                }
                results.add(data);
                // The sleep follows every probe, the last one too, so a call lasts at least count
                // × interval ms.
                Thread.sleep(interval);
            }
        }
        return results;
    }

    public static boolean isIPv4(String ip) {
        return ip != null && ip.matches("((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d)");
    }
}
