/*
 * Base for the task tests. It starts an HTTPS TgpaServer and a ReportServer once for the whole
 * run, points TransceiverManager at them before each test, and collects the results tasks hand
 * back. Subclasses call the SDK and then read results through nextResult and the servers' queues,
 * which initSdk empties first. A test can call init again to aim the SDK at another host or drop
 * the QoS config, and answering() supplies such hosts.
 */
package com.belmeno.tgpatask;

import com.belmeno.mgpa.report.server.ReportServer;
import com.belmeno.tgpatask.server.TgpaServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;

/** Starts the stand-in servers once and inits the SDK against them, as the game would. */
public abstract class TgpaTestBase {
    protected static TgpaServer server;
    protected static ReportServer reports;
    protected final BlockingQueue<String> results = new LinkedBlockingQueue<>();
    /**
     * Each string a task passes back is queued for nextResult.
     */
    protected final VmpCallback callback = results::add;

    @BeforeClass
    public static void startServers() throws Exception {
        // Static fields survive across test classes, so the servers start only once and later
        // classes reuse them.
        if (server == null) {
            server = new TgpaServer();
            reports = new ReportServer();
        }
        // Makes every HttpsURLConnection accept the server's certificate. This runs for each
        // class, whether the servers are new or not.
        HttpsURLConnection.setDefaultSSLSocketFactory(server.trustingSocketFactory());
    }

    @Before
    public void initSdk() {
        init(server.getHost(), new TransceiverManager.QosConfig("https://" + server.getHost() + "/token", "qCloud",
                true, 100, 300, 200));
        reports.received.clear();
        server.uploads.clear();
    }

    protected static void init(String host, TransceiverManager.QosConfig qos) {
        // TransferFileV2 is the only command enabled, which the refused-type test relies on.
        TransceiverManager.getInstance().init(RuntimeEnvironment.getApplication(),
                new TransceiverManager.BaseConfig(host, reports.getHost()),
                new TransceiverManager.ControlConfig(new ArrayList<>(Arrays.asList("TransferFileV2")), true, true, qos));
    }

    /** An HTTPS server of the test's own, on the stand-in's certificate, giving these answers in turn. */
    protected static String answering(AtomicInteger requests, String... answers) throws Exception {
        HttpsServer own = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Uses the server's SSL context, so the trusting socket factory also accepts this host.
        own.setHttpsConfigurator(new HttpsConfigurator(server.sslContext));
        Iterator<String> next = Arrays.asList(answers).iterator();
        own.createContext("/", exchange -> {
            requests.incrementAndGet();
            // After the last answer every request gets an empty body; with one answer, the second
            // request already gets nothing.
            byte[] body = (next.hasNext() ? next.next() : "").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Connection", "close");
            // A length of -1 sends the headers with no body at all.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        own.start();
        // Host and port only, without a scheme, because init takes a host.
        return "127.0.0.1:" + own.getAddress().getPort();
    }

    /** The SDK as before init. */
    protected static void forgetInit() throws Exception {
        // Nulling the private appContext makes TransceiverManager look uninitialised, and the next
        // initSdk restores it.
        Field context = TransceiverManager.class.getDeclaredField("appContext");
        context.setAccessible(true);
        context.set(TransceiverManager.getInstance(), null);
    }

    /** The next result the callback heard, under "localTaskApi". */
    protected JSONObject nextResult() throws Exception {
        // Waits up to 20 s for the callback.
        String result = results.poll(20, TimeUnit.SECONDS);
        return new JSONObject(result).getJSONObject("localTaskApi");
    }
}
