package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.cpp.NativeManager;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;

import java.util.HashMap;

/**
 * Watches an accelerated ip: probes it at a fixed delay for a while and reports each result
 * under QosService's current event id and tag.
 */
public class PingMonitor {
    private volatile boolean stopped;

    /**
     * @param waitTime  seconds to watch
     * @param pingDelay ms between probes, and the time a probe waits
     */
    public void startMonitor(final String ip, final int waitTime, final int pingDelay, final String extra,
                             final VmpCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long end = System.currentTimeMillis() + waitTime * 1000L;
                while (!stopped && System.currentTimeMillis() < end) {
                    String rtt = NativeManager.getInstance().ping(ip, new byte[16], 1, 0, pingDelay);
                    HashMap<String, String> data = new HashMap<>();
                    data.put("ip", ip);
                    data.put("rtt", rtt == null ? "" : rtt.replace(";", ""));
                    data.put("qosUuid", String.valueOf(QosService.getInstance().getQosEventId(ip)));
                    data.put("qosTag", QosService.getInstance().getQosEventTag());
                    ReportBase.report("qosPingMonitor", data);
                    try {
                        Thread.sleep(pingDelay);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "PingMonitor-" + ip).start();
    }

    public void stopMonitor() {
        stopped = true;
    }
}
