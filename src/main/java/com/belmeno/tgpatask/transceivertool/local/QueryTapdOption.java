/*
 * Sends one query to the configured host's task/query_tapd_option endpoint on a pooled thread and
 * reports the outcome to the game through the caller's VmpCallback. exceuteLocalTask first checks
 * that the manager has an app context, then hands an AsyncTask to the cached executor and returns
 * at once, so its return value only says the request was queued. AsyncTask.run retries the
 * encrypted POST built by getDataFromServer. It keeps the server's "data" string in responseData
 * and the outcome in taskExecuteResult. Its finally block passes both to
 * reportTaskExecuteResult2Game whether the attempts succeeded, failed or threw.
 */
package com.belmeno.tgpatask.transceivertool.local;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.CustomPipeReq;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.mgpa.toolkit.util.AESUtil;
import com.belmeno.tgpatask.transceivertool.util.AppUtil;
import com.belmeno.tgpatask.transceivertool.util.HttpUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.RSAUtil;
import com.belmeno.tgpatask.transceivertool.util.ThreadPoolManager;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 本地查询tapd下发配置请求类
 */
public class QueryTapdOption implements ILocalTask {

    /**
     * Returns SUCCESS as soon as the task is queued, and the server's answer reaches the game
     * later through vmpCallback. If checkParam fails, its code is returned and nothing is sent.
     */
    @Override
    public int exceuteLocalTask(LocalTaskParam param, String taskUUID, VmpCallback vmpCallback) {

        int ret = checkParam(param.param);
        if (ErrorCode.SUCCESS.getKey() != ret) {
            return ret;
        }

        String url = String.format("https://%s/%s", TransceiverManager.getInstance().getBaseConfig().getHost(), "task/query_tapd_option");

        AsyncTask asyncTask = new AsyncTask(url, param, taskUUID, vmpCallback);
        ThreadPoolManager.getInstance().executeTaskByCachedExecutor(asyncTask);


        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * Checks only that TransceiverManager has an app context. This task needs no particular keys
     * in the param map, which is forwarded to the server unchanged.
     */
    @Override
    public int checkParam(HashMap<String, String> param) {
        if (null == TransceiverManager.getInstance().getAppContext()) {
            LogUtil.e("TGPATask", "please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }
        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * Holds one request's state. The constructor sets the inputs, run writes responseData and
     * taskExecuteResult, and reportTaskExecuteResult2Game reads them, all on the same pool thread.
     */
    private static class AsyncTask implements Runnable {

        private long taskExecuteTime = 0;

        private String uuid;
        private VmpCallback customPipeCallback;
        private String urlPath;
        private LocalTaskParam localParam;
        private LocalTaskResult taskExecuteResult;
        /**
         * Reused across attempts. Each attempt overwrites the same two keys, so a retry sends a
         * newly generated key and ciphertext, not the previous ones.
         */
        private HashMap<String, String> paramEncrypt = new HashMap<String, String>();
        /**
         * Set only when the server answers with code 0, so a non-null value means the query
         * succeeded.
         */
        private String responseData;

        public AsyncTask(String url, LocalTaskParam param, String uuid, VmpCallback vmpCallback) {
            urlPath = url;
            localParam = param;
            this.uuid = uuid;
            customPipeCallback = vmpCallback;
        }

        @Override
        public void run() {

            long dTaskStartTime = System.currentTimeMillis();

            try {


                boolean bHttpSuccess = false;

                // Up to three attempts, with a 1000 ms pause before the second and third, so a run
                // that fails every time sleeps 2 s in total on top of the request time.
                int retry = 3;// retry
                int sleepTime = 1000;// retry sleep

                // Holds the reason for the latest failed attempt. An exception leaves it
                // unchanged, so three exceptions in a row report FAILED.
                ErrorCode tempErrorCode = ErrorCode.FAILED;

                // The label lets any answer that carries a "code" stop all retries. A plain break
                // inside the do-while(false) leaves only the current attempt and moves on to the
                // next one.
                retryLoop:
                for (int i = 0; i < retry; i++) {

                    do {
                        if (i != 0)
                            SystemClock.sleep(sleepTime);
                        try {

                            String result = getDataFromServer();
                            // An empty or null body counts as a timeout and is retried.
                            // getDataFromServer also returns null when the POST body could not be
                            // built.
                            if (TextUtils.isEmpty(result)) {
                                LogUtil.d("TGPATask", "remote server get response null!");
                                tempErrorCode = ErrorCode.ERROR_HTTP_TIMEOUT;
                                break;
                            }

                            JSONObject respJson = new JSONObject(result);
                            // A body without "code" is treated as malformed and retried, unlike
                            // the server error below, which ends the loop.
                            boolean isError = !respJson.has("code");
                            if (isError) {
                                LogUtil.d("TGPATask",
                                        String.format("remote server get error, count: %d , response: %s", i + 1, result));
                                tempErrorCode = ErrorCode.ERROR_HTTP_RESP_INVALID;
                                break;
                            }
                            // Any nonzero code is a definite refusal from the server and is not
                            // retried, because break retryLoop follows either branch.
                            isError = respJson.getInt("code") != 0;
                            if (isError) {
                                LogUtil.d("TGPATask",
                                        String.format("remote server get success, but server error, count: %d , response: %s",
                                                i + 1, result));
                                bHttpSuccess = false;
                                tempErrorCode = ErrorCode.ERROR_HTTP_RESP_ERROR;
                            } else {
                                LogUtil.d("TGPATask",
                                        String.format("remote server get success, count: %d ,response: %s", i + 1, result));

                                // getString requires "data". If it is missing, the exception is
                                // caught below and the attempt is retried like a network failure.
                                responseData = respJson.getString("data");

                                bHttpSuccess = true;
                                tempErrorCode = ErrorCode.SUCCESS;
                            }

                            // 服务器已返回code，不再重试
                            break retryLoop;

                        } catch (Exception e) {
                            // Exceptions from the request, the JSON parsing or the encryption end
                            // only this attempt, and the loop goes on to the next one.
                            e.printStackTrace();
                            LogUtil.d("TGPATask", String.format("remote server get exception, count: %d", i + 1));

                        }
                    } while (false);

                }

                // Example: attempt 1 returns an empty body, attempt 2 has no "code" and attempt 3
                // throws. bHttpSuccess stays false, and the result carries ERROR_HTTP_RESP_INVALID
                // from attempt 2.
                if (bHttpSuccess) {
                    taskExecuteResult = new LocalTaskResult(ErrorCode.SUCCESS, "execute tapd option query task successfully!");
                } else {
                    taskExecuteResult = new LocalTaskResult(tempErrorCode, "remote server get tapd option failed!");
                }

            } catch (Exception e) {
                // Catches anything thrown outside the per-attempt try, so the game still receives
                // a result.
                taskExecuteResult = new LocalTaskResult(ErrorCode.ERROR_TASK_FAIL_UNKNOWN, e.toString());
            } finally {

                try {

                    // Covers all attempts and sleeps, measured from the start of run.
                    taskExecuteTime = System.currentTimeMillis() - dTaskStartTime;

                    LogUtil.d("TGPATask",
                            String.format("execute task for tapd option finished! code: %s , desc: %s",
                                    taskExecuteResult.errorCode.getKeyStr(), taskExecuteResult.errorDesc));

                    LogUtil.d("TGPATask",
                            String.format("execute task for tapd option finished! total time: %d",
                                    taskExecuteTime));

                    // Runs in finally, so the game is notified on every outcome, including the
                    // unknown-failure path.
                    reportTaskExecuteResult2Game();

                } catch (Exception e) {
                    LogUtil.e("TGPATask", String.format("Exception:%s", e.toString()));
                    e.printStackTrace();
                }
            }

        }

        /**
         * Builds the request in three layers. First the task's param map with cmd, type and name;
         * then that object as a string under "param", next to the game's package name as "appid";
         * then the whole JSON AES-encrypted with a new key that is itself RSA-encrypted with
         * getPubKey(). Both are sent as fields through CustomPipeReq. Returns the raw response
         * body, or null when no POST body could be generated.
         */
        private String getDataFromServer() throws Exception {

            JSONObject requestObjKey = new JSONObject(localParam.param);

            JSONObject objTmp = new JSONObject();
            objTmp.put("param", requestObjKey);
            objTmp.put("cmd", localParam.cmd);
            objTmp.put("type", localParam.type);
            objTmp.put("name", localParam.name);

            JSONObject REQUEST = new JSONObject();
            REQUEST.put("appid", AppUtil.getGamePackageName());
            REQUEST.put("param", objTmp.toString());

            // The server needs the RSA-wrapped key to decrypt event_data, so both must come from
            // the same reportKey.
            String reportKey = prepareReportKey();
            String encryptedKey = RSAUtil.encrypt(reportKey, getPubKey());

            String eventData = AESUtil.encryptToBase64(REQUEST.toString(), reportKey);

            paramEncrypt.put("encrypted_key", encryptedKey);
            paramEncrypt.put("event_data", eventData);
            String requestData = new CustomPipeReq(paramEncrypt).generatePostParam();

            if(requestData==null){
                LogUtil.e("TGPATask", "generate requestData failed");
                taskExecuteResult = new LocalTaskResult(ErrorCode.ERROR_PARAM_REQ_INVALID, "generate requestData failed");
                return null;
            }

            LogUtil.i("TGPATask", String.format("request remote server Data: %s" , requestData));

            HttpUtil httpUtil = new HttpUtil();
            // Each attempt allows 1000 ms to connect and 3000 ms to read.
            httpUtil.setmConnectTimeout(1000);
            httpUtil.setmReadTimeout(3000);

            return httpUtil.post(urlPath, requestData);
        }

        /**
         * Draws 32 characters with SecureRandom from a 36-symbol alphabet of digits and lowercase
         * letters, giving 36^32 possible keys. A new key is made for every attempt.
         */
        private static String prepareReportKey() {
            String src = "0123456789abcdefghijklmnopqrstuvwxyz";
            Random rnd = new SecureRandom();
            StringBuilder reportKey = new StringBuilder();
            for (int i = 0; i < 32; i++) {
                reportKey.append(src.charAt(rnd.nextInt(src.length())));
            }
            return reportKey.toString();
        }

        /**
         * Public key used to wrap the per-request AES key. It must pair with the private key the
         * server holds.
         */
        private static String getPubKey() {
            return "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDyN9OexXciliWw+i91RbTh/OWL1Jp4p842R+h8eTJfp/3f78sKbggAJv3pcuQRmsOj5f+8MqvlCuCrykySN/S4ugKiSEHveZS7oGAsRSLW9aPpYNe9xcfCB7CegJJop9VOq6mbLSDBlF0maHCS0eszDFTY5joKnVycZ7gW0KDryQIDAQAB";
        }

        // 显示本地任务执行结果
        private void showTaskExecuteResultByToast(final LocalTaskResult taskResult) {
            // A Toast must be shown from the main thread, but this method runs on the pool thread,
            // so the message is posted to the main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    String str = String.format(Locale.ENGLISH, "tapd result: %d, desc: %s", taskResult.errorCode.getKey(),
                            taskResult.errorDesc);
                    Toast.makeText(TransceiverManager.getInstance().getAppContext(), str, Toast.LENGTH_LONG).show();
                }
            });
        }

        /**
         * Builds {"localTaskApi": {data, code, msg, param, cmd}} and passes its string to
         * notifySystemInfo. Any exception is logged and swallowed, and then the game gets no
         * notification.
         */
        private void reportTaskExecuteResult2Game() {
            try {

                // Read on every run, so the control config decides for each task whether a toast
                // is shown.
                boolean showToast = TransceiverManager.getInstance().getControlConfig().getLocalTaskShowToastAvailable();

                // 如果允许展示Toast结果
                if (showToast) {
                    showTaskExecuteResultByToast(taskExecuteResult);
                }

                JSONObject jsonData = new JSONObject();
                JSONObject item = new JSONObject();

                Object resultObj = null;

                // On failure responseData is null, and "data" carries only the result code. On
                // success, the server's "data" string is passed on as the JSON value it holds.
                if (responseData == null) {
                    resultObj = new JSONObject().put("result", taskExecuteResult.errorCode.getKeyStr());
                } else {
                    // nextValue turns text such as {"a":1} into a JSONObject and [1] into a
                    // JSONArray, so the game receives structured data rather than an escaped
                    // string.
                    resultObj = new JSONTokener(responseData).nextValue();
                }

                item.put("data", resultObj);
                item.put("code", taskExecuteResult.errorCode.getKeyStr());
                item.put("msg", taskExecuteResult.errorDesc);
                // Echoes the original request as serialized by LocalTaskParam.generateJsonStr, so
                // the game can match the result to its call.
                item.put("param", LocalTaskParam.generateJsonStr(localParam));
                item.put("cmd", localParam.cmd);

                jsonData.put("localTaskApi", item);

                Log.i("TGPATask", "reportTaskExecuteResult2Game jsonData: " + jsonData);
                // Without a callback the result is only logged.
                if (null != customPipeCallback)
                    customPipeCallback.notifySystemInfo(jsonData.toString());

            } catch (Exception e) {
                Log.e("TGPATask", String.format("make report data for game exception! Exception: %s", e.toString()));
            }
        }

    }


}
