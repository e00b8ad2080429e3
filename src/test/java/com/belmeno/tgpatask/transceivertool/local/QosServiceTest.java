/*
 * Tests the acceleration service under Robolectric by starting, stopping and clearing acceleration
 * for one loopback IP on a connected LTE mobile network. Each call is checked three ways: the
 * result JSON delivered later through the signal pipe callback, the active sessions on the base
 * class's server, and the local record file. startQosApp and stopQosApp return a code at once
 * while the detailed answer arrives afterwards, so start checks the first and then waits for the
 * second. The service is a singleton shared by every test, so stopAll cancels all acceleration
 * after each test to keep sessions from leaking into the next one.
 */
package com.belmeno.tgpatask.transceivertool.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.belmeno.tgpatask.TgpaTestBase;
import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.util.FileUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class QosServiceTest extends TgpaTestBase {
    private static final String IP = "127.0.0.1";
    /**
     * Singleton instance, so the same object and its sessions carry across tests unless stopAll
     * clears them.
     */
    private final QosService qos = QosService.getInstance();

    @Before
    public void onMobileNetwork() {
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        // Sends the service's asynchronous answers to the base class's callback, which is where
        // nextResult reads them from.
        TransceiverManager.getInstance().signalPipeCallback = callback;
    }

    @After
    public void stopAll() {
        qos.cancelQosAll();
    }

    /**
     * Replaces the shadowed active network so the service sees the given type and subtype as
     * connected; tests call it again to switch network mid-test.
     */
    private static void network(int type, int subtype) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    private static LocalTaskParam qosTask(String duration) {
        LocalTaskParam param = new LocalTaskParam();
        param.cmd = "qos";
        param.param.put("ip", IP);
        param.param.put("duration", duration);
        return param;
    }

    /**
     * Two-step start: the synchronous return must be success before the asynchronous result JSON
     * is read, otherwise nextResult could wait on an answer that never comes.
     */
    private JSONObject start(String duration) throws Exception {
        assertEquals(ErrorCode.SUCCESS.getKey(), qos.startQosApp(qosTask(duration)));
        return nextResult();
    }

    /**
     * Reads the record file the service keeps in the app's external files directory, so tests can
     * check what would survive a restart.
     */
    private static String record() throws Exception {
        return FileUtil.getStringFromFile(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null),
                ConfigConsts.QOSLOCALFILE).getPath());
    }

    @Test
    public void startAcceleratesTheIpAndRecordsIt() throws Exception {
        JSONObject api = start("900");
        assertEquals("0", api.getString("code"));
        JSONObject data = api.getJSONObject("data");
        assertTrue(data.getBoolean("qosState"));
        assertEquals(900, data.getInt("qosDuration"));
        assertEquals("qCloud-1", data.getString("qosTag"));
        assertEquals(data.getString("qosUuid"), qos.getQosEventId(IP));
        // The server sees exactly one session, and its key must appear in the record file so a
        // later history clear can find and stop it.
        assertEquals(1, server.activeQos.size());
        String firstInstance = server.activeQos.keySet().iterator().next();
        assertTrue(record().contains(firstInstance));
        assertTrue(qos.isQosByIp(IP));
        assertTrue(qos.isQosByDevice());
        boolean[] reported = new boolean[3];
        // Polls reports for up to 10 s each and stops on a timeout or once all three event names
        // are seen; the flags are ORed, so the reports may arrive in any order or spread across
        // several messages.
        for (String report; (report = reports.received.poll(10, TimeUnit.SECONDS)) != null && !(reported[0] && reported[1] && reported[2]); ) {
            reported[0] |= report.contains("\"event_name\":\"qosInfo\"");
            reported[1] |= report.contains("\"event_name\":\"qosPingMonitor\"");
            reported[2] |= report.contains("\"event_name\":\"qosApiMonitor\"");
        }
        assertTrue(reported[0] && reported[1] && reported[2]);
        // the token's reply stays out of the report
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("MGPA")) {
            // A log line whose respMsg value starts with a JSON object would mean the token reply
            // had been written out.
            assertFalse(log.msg.contains("\"respMsg\":\"{"));
        }

        // Starting again for the same IP swaps the session: the count stays at 1 but the first
        // instance key is gone.
        start("900");
        assertEquals(1, server.activeQos.size());
        assertFalse(server.activeQos.containsKey(firstInstance));
    }

    @Test
    public void stopEndsEveryAcceleration() throws Exception {
        start("900");
        // An empty duration is enough for stop, which ends every acceleration, not just the one
        // for this IP.
        assertEquals(ErrorCode.SUCCESS.getKey(), qos.stopQosApp(qosTask("")));
        assertFalse(nextResult().getJSONObject("data").getBoolean("qosState"));
        assertTrue(server.activeQos.isEmpty());
        // Stop keeps the qos key and leaves an empty record list, unlike clearHistoryQos below,
        // which leaves an empty object.
        assertEquals("{\"qos\":{\"record\":[]}}", record());
    }

    @Test
    public void historyInTheRecordFileIsStoppedAndCleared() throws Exception {
        start("900");
        qos.clearHistoryQos();
        assertTrue(server.activeQos.isEmpty());
        assertEquals("{}", record());
    }

    @Test
    public void clearByIpAndTheToken() throws Exception {
        start("900");
        // Clearing by IP also clears the device-wide flag, because this was the only accelerated
        // IP.
        qos.clearQosByIp(IP);
        assertTrue(server.activeQos.isEmpty());
        assertFalse(qos.isQosByIp(IP));
        assertFalse(qos.isQosByDevice());
        assertTrue(qos.refreshSecurityToken());
        // After a refresh the token must be 36 characters and the nonce 32 uppercase hex digits.
        assertEquals(36, qos.getSecurityToken().length());
        assertTrue(qos.getNonce().matches("[0-9A-F]{32}"));
    }

    @Test
    public void refusedNetworksTypesAndTokens() throws Exception {
        String unsupported = ErrorCode.ERROR_NETENV_UNSUPPORT.getKeyStr();
        // Wi-Fi is refused before any request is sent, with the unsupported-network code.
        network(ConnectivityManager.TYPE_WIFI, 0);
        assertEquals(unsupported, start("900").getString("code"));
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR);
        // On 5G NR with this config and an empty URL, the start is refused with the same code.
        init(server.getHost(), new TransceiverManager.QosConfig("", "unicom5G", false, 0, 0, 0));
        assertEquals(unsupported, start("900").getString("code"));
        // A token URL that leads to a path with no token also ends in the unsupported code, and no
        // session is left on the server.
        init(server.getHost(), new TransceiverManager.QosConfig("https://" + server.getHost() + "/no-token", "ctcc4G", false, 0, 0, 0));
        assertEquals(unsupported, start("900").getString("code"));
        assertTrue(server.activeQos.isEmpty());
        // A task with no cmd or params is rejected synchronously with the invalid-task key, so no
        // result is queued.
        assertEquals(ErrorCode.ERROR_PARAM_TASK_INVALID.getKey(), qos.startQosApp(new LocalTaskParam()));
        // A server that always answers code 1 makes the start fail with the HTTP response error,
        // carried in the JSON as a string code.
        init(answering(new AtomicInteger(), "{\"code\":1}"), new TransceiverManager.QosConfig("", "cmcc4G", false, 0, 0, 0));
        assertEquals(ErrorCode.ERROR_HTTP_RESP_ERROR.getKeyStr(), start("900").getString("code"));
    }
}
