/*
 * Tests each local task against the HTTPS test server. A task is built as a LocalTaskParam, and
 * exceuteLocalTask returns an immediate code. The full result later reaches the shared callback
 * and is read with nextResult. Failures met during the work, such as DNS or HTTP errors, come back
 * in the callback's code rather than the return value. Some tests re-init the SDK against an
 * answering() host to script the server's replies and count requests.
 */
package com.belmeno.tgpatask.transceivertool.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belmeno.tgpatask.TgpaTestBase;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class LocalTasksTest extends TgpaTestBase {
    /**
     * Takes alternating keys and values, so an odd count runs past the array.
     */
    private static LocalTaskParam task(String... keyValues) {
        LocalTaskParam param = new LocalTaskParam();
        param.cmd = "cmd-1";
        param.type = "local";
        param.name = "test";
        for (int i = 0; i < keyValues.length; i += 2) {
            param.param.put(keyValues[i], keyValues[i + 1]);
        }
        return param;
    }

    private int run(ILocalTask localTask, LocalTaskParam param) {
        // Returns the immediate code; results go to the base class's callback.
        return localTask.exceuteLocalTask(param, "uuid-1", callback);
    }

    @Test
    public void customPipeDeliversTheServersAnswerAndReports() throws Exception {
        // cmdId "ab" is accepted, whereas "a" below is not.
        assertEquals(ErrorCode.SUCCESS.getKey(), run(new CustomPipe(), task("cmdId", "ab", "level", "3")));
        JSONObject api = nextResult();
        assertEquals(0, api.getInt("code"));
        assertEquals("cmd-1", api.getString("cmd"));
        // data.result is a JSON string holding the request's fields, here level and appid set to
        // the package name.
        JSONObject sent = new JSONObject(api.getJSONObject("data").getString("result"));
        assertEquals("3", sent.getString("level"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), sent.getString("appid"));
        // A localTaskApi event is reported as well.
        assertTrue(reports.received.poll(10, TimeUnit.SECONDS).contains("\"event_name\":\"localTaskApi\""));

        assertEquals(ErrorCode.ERROR_PARAM_TASK_INVALID.getKey(), run(new CustomPipe(), task("cmdId", "a")));
        // The rejected task sends nothing to the callback.
        assertNull(results.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void everyTaskRefusesBeforeInit() throws Exception {
        // With appContext cleared, all six tasks refuse with the same code.
        forgetInit();
        for (ILocalTask localTask : new ILocalTask[]{new CustomPipe(), new IcmpDetect(), new UdpDetect(),
                new QueryTapdOption(), new QueryTapdTemp(), new UploadFile()}) {
            assertEquals(ErrorCode.ERROR_DATA_INIT_INVALID.getKey(), run(localTask, task("cmdId", "ab")));
        }
    }

    @Test
    public void icmpDetectProbesTheHost() throws Exception {
        // Three 32-byte probes to loopback.
        assertEquals(ErrorCode.SUCCESS.getKey(), run(new IcmpDetect(), task("host", "127.0.0.1", "count", "3", "size", "32")));
        JSONObject data = nextResult().getJSONObject("data");
        assertEquals("127.0.0.1", data.getString("ip"));
        assertEquals("3", data.getString("send_pkg"));
        assertEquals("3", data.getString("rece_pkg"));
        // raw_info holds one space-separated value per probe.
        assertEquals(3, data.getString("raw_info").split(" ").length);
        assertEquals("0.0", data.getString("pkg_loss_rate"));

        int invalid = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        // "abc" is refused at once, and so are count 201 and size 8.
        assertEquals(invalid, run(new IcmpDetect(), task("host", "abc")));
        assertEquals(invalid, run(new IcmpDetect(), task("host", "127.0.0.1", "count", "201")));
        assertEquals(invalid, run(new IcmpDetect(), task("host", "127.0.0.1", "size", "8")));
        // A name that doesn't resolve passes the checks, and the DNS failure arrives through the
        // callback instead.
        run(new IcmpDetect(), task("host", "no-such-host.invalid"));
        assertEquals(ErrorCode.ERROR_DATA_DNS_PARSE.getKey(), nextResult().getInt("code"));
    }

    @Test
    public void udpDetectTimesEachProbe() throws Exception {
        // A loopback echo socket that answers a single datagram, so only the first of two probes
        // returns.
        try (DatagramSocket echo = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0))) {
            Thread echoer = new Thread(() -> {
                try {
                    DatagramPacket packet = new DatagramPacket(new byte[100], 100);
                    echo.receive(packet);
                    echo.send(packet);
                } catch (Exception ignored) {
                    // the test closes the socket
                }
            });
            echoer.start();
            String port = String.valueOf(echo.getLocalPort());
            // Two probes with a 300 ms timeout.
            run(new UdpDetect(), task("host", "127.0.0.1", "port", port, "count", "2", "content", "hello", "timeout", "300"));
            JSONObject data = nextResult().getJSONObject("data");
            String[] rtts = data.getString("raw_info").trim().split(" ");
            assertTrue(Integer.parseInt(rtts[0]) >= 0);
            // The unanswered probe is recorded as -1.
            assertEquals("-1", rtts[1]);
            assertEquals("hello x ", data.getString("raw_response"));
            // One of two probes lost gives 50.
            assertEquals("50", data.getString("pkg_loss_rate"));
            // A missing port or empty content is refused before any probe.
            assertEquals(ErrorCode.ERROR_PARAM_TASK_INVALID.getKey(), run(new UdpDetect(), task("host", "127.0.0.1", "content", "hi")));
            assertEquals(ErrorCode.ERROR_PARAM_TASK_INVALID.getKey(), run(new UdpDetect(), task("host", "127.0.0.1", "port", port, "content", "")));
        }
    }

    @Test
    public void tapdQueriesDeliverTheServersData() throws Exception {
        String app = RuntimeEnvironment.getApplication().getPackageName();
        run(new QueryTapdOption(), task("module", "login"));
        JSONObject option = nextResult();
        // code is a string in this result.
        assertEquals("0", option.getString("code"));
        assertEquals(app, option.getJSONObject("data").getString("appid"));
        ShadowLooper.idleMainLooper();
        // The option query also shows a toast posted to the main looper, hence the idle first.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("tapd result: 0"));

        run(new QueryTapdTemp(), task("testerName", "tester"));
        JSONArray templates = nextResult().getJSONArray("param");
        assertEquals(app, templates.getJSONObject(0).getString("appid"));

        // every attempt answered nothing: the game still hears the failure
        init(answering(new AtomicInteger()), null);
        // After a re-init with no QoS config to a host that answers every request with an empty
        // body, the template query ends with FAILED in code.
        run(new QueryTapdTemp(), task("testerName", "tester"));
        assertEquals(ErrorCode.FAILED.getKeyStr(), nextResult().getString("code"));
    }

    @Test
    public void tapdOptionRetriesAnEmptyAnswerButNotARefusal() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        // The empty first answer is retried and the second succeeds, making two requests.
        init(answering(requests, "", "{\"code\":0,\"data\":{\"k\":\"v\"}}"), null);
        run(new QueryTapdOption(), task());
        assertEquals("v", nextResult().getJSONObject("data").getString("k"));
        assertEquals(2, requests.get());

        AtomicInteger refused = new AtomicInteger();
        // A non-zero code is a refusal: the task stops after one request with an HTTP response
        // error.
        init(answering(refused, "{\"code\":5}", "{\"code\":0,\"data\":{}}"), null);
        run(new QueryTapdOption(), task());
        assertEquals(ErrorCode.ERROR_HTTP_RESP_ERROR.getKeyStr(), nextResult().getString("code"));
        assertEquals(1, refused.get());
    }

    /**
     * Writes game.log under the app's external files directory and returns its absolute path.
     */
    private String appFile(String text) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "game.log");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file.getAbsolutePath();
    }

    @Test
    public void uploadFileZipsAndPutsTheFileWithItsToken() throws Exception {
        String path = appFile("log line");
        run(new UploadFile(), task("filename", path));
        assertEquals(0, nextResult().getInt("code"));
        assertEquals(1, server.uploads.size());
        byte[] zip = server.uploads.values().iterator().next();
        // The upload body starts with the zip signature.
        assertEquals("PK", new String(zip, 0, 2, StandardCharsets.US_ASCII));
        // The temporary zip in ENQSDK/upload is gone after the upload.
        assertEquals(0, new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "ENQSDK/upload").list().length);

        // Paths outside the app are refused, even ones containing its package name.
        assertEquals(ErrorCode.ERROR_PRIVATE_FILE.getKey(), run(new UploadFile(), task("filename", "/data/other.app/x.log")));
        String app = RuntimeEnvironment.getApplication().getPackageName();
        assertEquals(ErrorCode.ERROR_PRIVATE_FILE.getKey(), run(new UploadFile(), task("filename", "/data/other.app/" + app + "/x.log")));
        // The scripted host returns a made-up auth code with the real server's upload URL. The
        // real server rejects that code, and the task reports ERROR_AUTH_COS.
        init(answering(new AtomicInteger(), "{\"code\":0,\"errmsg\":\"\",\"data\":{\"authCodes\":\"forged\",\"cosHost\":\""
                + server.getHost() + "/cos/x\"}}"), null);
        run(new UploadFile(), task("filename", path));
        assertEquals(ErrorCode.ERROR_AUTH_COS.getKey(), nextResult().getInt("code"));
    }
}
