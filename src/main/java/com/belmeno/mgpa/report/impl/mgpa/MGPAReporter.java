/*
 * Sends analytics events to a report server, hiding each event's data behind a per-session AES key
 * that is itself encrypted with an embedded RSA public key. init builds the endpoint URLs and the
 * key pair of fields that both send paths read, so it must run before any report.
 * prepareReportJson and ReportTask.run build the same envelope of event name, encrypted key and
 * encrypted data. reportSync posts that envelope to the v2 endpoint on the calling thread. report
 * hands a ReportTask to the reporter scheduler, which posts to the v1 endpoint and reschedules
 * itself until it succeeds or has tried three times.
 */
package com.belmeno.mgpa.report.impl.mgpa;

import com.belmeno.mgpa.toolkit.util.AESUtil;
import com.belmeno.mgpa.toolkit.util.HttpsUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.RSAUtil;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class MGPAReporter {
    /**
     * Only a suffix; init prefixes it with the host passed in.
     */
    public static final String URL_DEFAULT_REPORT = "/stat/log_report";
    public static final String URL_DEFAULT_REPORT_V2 = "/stat_v2/log_report";
    private static String REPORT_URL = "";
    private static String REPORT_URL_V2 = "";
    private static final String sRSAPublicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDyN9OexXciliWw+i91RbTh/OWL1Jp4p842R+h8eTJfp/3f78sKbggAJv3pcuQRmsOj5f+8MqvlCuCrykySN/S4ugKiSEHveZS7oGAsRSLW9aPpYNe9xcfCB7CegJJop9VOq6mbLSDBlF0maHCS0eszDFTY5joKnVycZ7gW0KDryQIDAQAB";
    /**
     * Set once per init call and shared by every later report until init runs again.
     */
    private static String sAESKey = "";
    /**
     * The AES key encrypted with sRSAPublicKey, sent unchanged as encrypted_key in every envelope.
     */
    private static String sEncodeAESKey = "";

	/**
	 * Each call replaces both URLs and makes a new session key, so data already queued in
	 * ReportTask objects is encrypted with whichever key is current when the task runs.
	 */
	public static void init(String host) {
        REPORT_URL = host + URL_DEFAULT_REPORT;
        REPORT_URL_V2 = host + URL_DEFAULT_REPORT_V2;
        try {
            sAESKey = AESUtil.getRandom(32);
            sEncodeAESKey = RSAUtil.encrypt(sAESKey,sRSAPublicKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds {event_name, encrypted_key, encrypted_data}, where encrypted_data is the Base64 AES
     * encryption of event_data as a JSON object.
     */
    public static String prepareReportJson(String event_name, HashMap<String, String> event_data) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonData = new JSONObject(event_data);
        String json = jsonData.toString();
        LogUtil.debug(" event_name: [%s], event_data: %s", event_name, json);

        String encodeData = AESUtil.encryptToBase64(json,sAESKey);

        jsonObject.put("event_name", event_name);
        jsonObject.put("encrypted_key",sEncodeAESKey);
        jsonObject.put("encrypted_data",encodeData);
        return jsonObject.toString();
    }

    /**
     * Returns at once; the outcome is only logged by the task.
     */
    public static void report(String event_name, HashMap<String, String> event_data) {
        ReportTask reportTask = new ReportTask(event_name, event_data);
        ReporterHandlerThread.getDefault().runInScheduler(reportTask);
    }

    /**
     * Blocks until the POST returns, makes no retry, and turns any Throwable into a false result.
     */
    public static boolean reportSync(String event_name, HashMap<String, String> event_data) {
        try {
            String json = prepareReportJson(event_name, event_data);
            LogUtil.debug("url: %s , EventName: [%s], report data: %s.", REPORT_URL_V2, event_name, json);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("accept", "application/json");

            String response = HttpsUtil.post(REPORT_URL_V2, json, headers);

            JSONObject jsonObj = new JSONObject(response);
            // A reply without ret, or with ret other than 0, counts as failure; a non-numeric ret
            // throws JSONException, which the catch below turns into false.
            if (jsonObj.has("ret") && jsonObj.getInt("ret") == 0) {
                LogUtil.debug(" EventName: [%s], report success.", event_name);
                return true;
            } else {
                LogUtil.debug(" EventName: [%s], report fail, msg: %s", event_name, response);
                return false;
            }
        } catch (Throwable throwable) {
            LogUtil.error(" EventName: [%s], report exception, msg: %s", event_name, throwable.getMessage());
            throwable.printStackTrace();
            return false;
        }
    }

    private static class ReportTask implements Runnable {
        public static final String TAG = "[MGPA_Report]|[MGPAReporter]: ";

        /**
         * Passed to runInSchedulerDelay as the wait before each retry.
         */
        public static final int RETRY_GAP = 5 * 1000;
        private final String mEventName;
        private final HashMap<String, String> mEventData;
        /**
         * Read again each time the same instance is rescheduled, so a success stops any later
         * attempt.
         */
        private volatile boolean mIsReportSuccess = false;

        private final AtomicInteger mTryTimes = new AtomicInteger(0);

        public ReportTask(String event_name, HashMap<String, String> event_data) {
            mEventName = event_name;
            mEventData = event_data;
        }

        public String encryptData(HashMap<String, String> event_data) {
            JSONObject jsonData = new JSONObject(event_data);
            String json = jsonData.toString();
            LogUtil.debug(TAG + " event_name: [%s], event_data: %s", mEventName, json);
            return AESUtil.encryptToBase64(json,sAESKey);
        }

        @Override
        public void run() {
            try {
                if (mEventName == null || mEventData == null) {
                    LogUtil.error(TAG + " report failed! ple check event_name/event_data!");
                    return;
                }
                // 已上报成功
                if (mIsReportSuccess) {
                    LogUtil.debug(TAG + "%s already report success, skip it.", mEventName);
                    return;
                }
                if (mTryTimes.get() >= 3) {
                    LogUtil.debug(TAG + "%s already try report 3 times, skip it.", mEventName);
                    return;
                }

                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("accept", "application/json");

                String event_data = encryptData(mEventData);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("event_name", mEventName);
                jsonObject.put("encrypted_key",sEncodeAESKey);
                jsonObject.put("encrypted_data",event_data);
                String json = jsonObject.toString();

                // The async path posts to the v1 URL, unlike reportSync.
                String response = HttpsUtil.post(REPORT_URL, json, headers);

                JSONObject jsonObj = new JSONObject(response);
                if (jsonObj.has("ret") && jsonObj.getInt("ret") == 0) {
                    mIsReportSuccess = true;
                    LogUtil.debug(TAG + " EventName: [%s], report success.", mEventName);
                } else {
                    LogUtil.debug(TAG + " EventName: [%s], report fail, msg: %s", mEventName, response);
                }
            } catch (Throwable throwable) {
                LogUtil.error(TAG + " EventName: [%s], report fail, msg: %s", mEventName, throwable.getMessage());
            } finally {
                // The early returns above also pass through here. Trace for repeated failures:
                // attempt 1 makes the count 1 and reschedules, attempt 2 makes it 2 and
                // reschedules, attempt 3 makes it 3 and stops, so a task makes at most three
                // attempts.
                if (!mIsReportSuccess && mTryTimes.incrementAndGet() < 3) {
                    LogUtil.debug(TAG + "[ReportTask|run]: retry times: %d", mTryTimes.get());
                    ReporterHandlerThread.getDefault().runInSchedulerDelay(this, RETRY_GAP);
                }
            }
        }
    }
}
