package com.belmeno.tgpatask.transceivertool.cpp;

import java.net.InetAddress;
import java.util.Locale;

/**
 * Stand-in for the SDK's native network library, which is not here. ping sends count timed
 * reachability probes (InetAddress.isReachable) to the address, interval ms apart, and answers
 * each probe's round trip in ms as "rtt;", "-1.000;" for a lost one.
 */
public class NativeManager {
    private static final NativeManager INSTANCE = new NativeManager();

    public static NativeManager getInstance() {
        return INSTANCE;
    }

    public String ping(String ip, byte[] payload, int count, int interval, int timeout) {
        StringBuilder rtts = new StringBuilder();
        try {
            InetAddress address = InetAddress.getByName(ip);
            for (int i = 0; i < count; i++) {
                if (i > 0) {
                    Thread.sleep(interval);
                }
                long start = System.nanoTime();
                boolean reached = address.isReachable(timeout);
                rtts.append(reached ? String.format(Locale.ENGLISH, "%.3f", (System.nanoTime() - start) / 1e6) : "-1.000")
                        .append(';');
            }
        } catch (Exception e) {
            return null;
        }
        return rtts.toString();
    }
}
