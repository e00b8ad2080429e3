/*
 * Runs TransferFileV2Task against the test server. Log files with set ages are written under the
 * app's external files directory, and a task is built from a parameter map. The tests then check
 * the error code, status, result, reports and the zip the server received. One test goes through
 * TransceiverManager's task list and waits on the servers; the other runs tasks on the test thread
 * through run().
 */
package com.belmeno.tgpatask.transceivertool.command.transferfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.belmeno.tgpatask.TgpaTestBase;
import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.constant.TaskStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class TransferFileV2TaskTest extends TgpaTestBase {
    private static final long HOUR = 3600 * 1000L;

    /**
     * Writes a small file under logs/ and backdates its modification time by age milliseconds.
     * Each file then falls inside or outside the task's time window.
     */
    private static void log(String name, long age) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "logs");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("lines of " + name).getBytes());
        }
        file.setLastModified(System.currentTimeMillis() - age);
    }

    private TransferFileV2Task task(String type, String logPath, String authCodes) {
        HashMap<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("logPath", logPath);
        // At most two files are taken.
        data.put("maxFileNum", "2");
        // Auth codes are separated by ";;".
        data.put("authCodes", authCodes);
        data.put("url", "https://" + server.getHost() + "/cos/logs");
        data.put("destName", "player-logs");
        return new TransferFileV2Task("TransferFileV2", 7, type, data, "login");
    }

    private static int run(TransferFileV2Task task) {
        assertTrue(task.checkParamValid());
        task.executeTask();
        return task.errorCode;
    }

    @Test
    public void newestFilesInTheWindowAreZippedAndUploaded() throws Exception {
        // Ages of 1 h, 2 h and 3 h, plus one file ten days old.
        log("a.log", HOUR);
        log("b.log", 2 * HOUR);
        log("c.log", 3 * HOUR);
        log("old.log", 10 * 24 * HOUR);
        // A code the server will accept, placed second of three; the upload later turns up under
        // this code.
        String code = server.issueAuthCode();
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // An LTE mobile connection, which the task reports as "4G".
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        TransferFileV2Task task = task("TransferFileV2", "logs", "first;;" + code + ";;spare");
        // Queued through the manager rather than run directly; the report then shows the task
        // finished.
        TransceiverManager.getInstance().addTaskList(-1, task);
        String report = reports.received.poll(10, TimeUnit.SECONDS);
        assertTrue(report.contains("\"event_name\":\"TransferFileV2\""));
        assertEquals(ErrorCode.SUCCESS.getKey(), task.errorCode);
        assertEquals(TaskStatus.DONE.getKey(), task.status);
        assertEquals("4G", task.result.get("network_type"));

        // The upload can land after the report, so this polls for up to 5 s.
        for (int i = 0; i < 100 && !server.uploads.containsKey(code); i++) {
            Thread.sleep(50);
        }
        List<String> zipped = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(server.uploads.get(code)))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                zipped.add(entry.getName());
            }
        }
        // maxFileNum 2 keeps a.log and b.log, the two newest files, and leaves out c.log and
        // old.log.
        assertEquals(List.of("a.log", "b.log"), zipped);
        // the sub task that uploaded reports too
        assertTrue(reports.received.poll(10, TimeUnit.SECONDS).contains("\"event_name\":\"TransferFileV2\""));
    }

    @Test
    public void refusedTypesPathsAndEmptyWindows() throws Exception {
        log("old.log", 10 * 24 * HOUR);
        // The only match is ten days old, so the window leaves nothing to send.
        assertEquals(ErrorCode.ERROR_SYSTEM_FILELIST_EMPTY.getKey(), run(task("TransferFileV2", "logs/old.*", "x;;y")));
        // A type other than the one enabled at init is refused as a closed function.
        assertEquals(ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey(), run(task("Shell", "logs", "x;;y")));
        // A path climbing out of the app's directory is refused.
        assertEquals(ErrorCode.ERROR_PRIVATE_FILE.getKey(), run(task("TransferFileV2", "../logs", "x;;y")));
        String app = RuntimeEnvironment.getApplication().getPackageName();
        // Containing the package name doesn't make another app's path acceptable.
        assertEquals(ErrorCode.ERROR_PRIVATE_FILE.getKey(), run(task("TransferFileV2", "/data/other.app/" + app + "/logs", "x;;y")));
        // An empty auth-code list fails validation before any run.
        assertFalse(task("TransferFileV2", "logs", "").checkParamValid());
    }
}
