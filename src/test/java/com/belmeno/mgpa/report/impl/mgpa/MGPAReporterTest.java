/*
 * Checks MGPAReporter against local HTTP servers: the envelope prepareReportJson builds, the
 * synchronous post and its boolean result, and the background post with its retries. Each test
 * re-inits the reporter with the host to use. reportServer records one entry per request, path
 * then body, in its received queue. answering() starts a throwaway server with a fixed reply and
 * counts hits in ownRequests. tearDown stops whichever servers the test left running.
 */
package com.belmeno.mgpa.report.impl.mgpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.belmeno.mgpa.report.server.ReportServer;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MGPAReporterTest {
    private final HashMap<String, String> event = new HashMap<>();
    private ReportServer reportServer;
    private HttpServer ownServer;
    private final AtomicInteger ownRequests = new AtomicInteger();

    {
        // Runs for each test instance, so every test reports the same two-entry event.
        event.put("fps", "58");
        event.put("scene", "battle");
    }

    @After
    public void tearDown() {
        if (reportServer != null) {
            reportServer.stop();
        }
        if (ownServer != null) {
            ownServer.stop(0);
        }
    }

    /** A server of the test's own that always gives the same answer. */
    private String answering(String answer) throws Exception {
        // Port 0 lets the system pick a free port, and the returned URL carries the port actually
        // bound.
        ownServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ownServer.createContext("/", exchange -> {
            ownRequests.incrementAndGet();
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        ownServer.start();
        return "http://127.0.0.1:" + ownServer.getAddress().getPort();
    }

    @Test
    public void envelopeHoldsTheNameTheKeyAndTheEncryptedData() throws Exception {
        MGPAReporter.init("http://unused");
        JSONObject envelope = new JSONObject(MGPAReporter.prepareReportJson("perf", event));
        assertEquals("perf", envelope.getString("event_name"));
        assertEquals(128, Base64.decode(envelope.getString("encrypted_key"), Base64.DEFAULT).length);
        String data = envelope.getString("encrypted_data");
        assertFalse(data.contains("battle"));
        assertEquals(32, Base64.decode(data, Base64.DEFAULT).length);
        MGPAReporter.init("http://unused");
        // After a second init, the key field differs for the same event.
        assertFalse(envelope.getString("encrypted_key").equals(
                new JSONObject(MGPAReporter.prepareReportJson("perf", event)).getString("encrypted_key")));
    }

    @Test
    public void reportSyncPostsOnceToTheV2Path() throws Exception {
        reportServer = new ReportServer();
        MGPAReporter.init(reportServer.getHost());
        assertTrue(MGPAReporter.reportSync("perf", event));
        // The synchronous path posts to /stat_v2, and exactly once: the second poll finds the
        // queue empty.
        assertTrue(reportServer.received.poll().startsWith("/stat_v2/log_report {"));
        assertNull(reportServer.received.poll());

        MGPAReporter.init(answering("{\"ret\": 1}"));
        assertFalse(MGPAReporter.reportSync("perf", event));
        // Stopped by hand because the next answering() call overwrites ownServer, and tearDown
        // would only reach the last one.
        ownServer.stop(0);
        MGPAReporter.init(answering("busy"));
        // A body that isn't JSON counts as failure, just as ret 1 does.
        assertFalse(MGPAReporter.reportSync("perf", event));
    }

    @Test
    public void reportPostsOnTheReporterThreadAndRetriesThreeTimesAtMost() throws Exception {
        reportServer = new ReportServer();
        MGPAReporter.init(reportServer.getHost());
        MGPAReporter.report("perf", event);
        // report() returns at once, and the post arrives within five seconds on the path without
        // _v2.
        assertTrue(reportServer.received.poll(5, TimeUnit.SECONDS).startsWith("/stat/log_report {"));

        MGPAReporter.init(answering("busy"));
        MGPAReporter.report("perf", event);
        // Six rounds of a 300 ms sleep plus main-looper idling give any follow-up attempts time to
        // run. A count of exactly three then shows the attempts stop there.
        for (int i = 0; i < 6; i++) {
            Thread.sleep(300);
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        }
        assertEquals(3, ownRequests.get());
        // Nothing reached the first server after the re-init.
        assertNull(reportServer.received.poll());
    }
}
