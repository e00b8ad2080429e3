/*
 * Fetches a template list from the configured host's task/query_tapd_template endpoint for the
 * tester named in the task's parameters, off the calling thread, and reports the outcome to the
 * game through VmpCallback. exceuteLocalTask checks for an app context and a testerName entry,
 * queues an AsyncTask on the cached executor and returns at once. AsyncTask.run calls
 * getTempsFromCos, which retries the encrypted POST from tryGetCosInfo and keeps the last body in
 * responseData. reportTaskExecuteResult2Game, called from the finally block, sends the result code
 * and the array found under the server's "data".
 */
package com.belmeno.tgpatask.transceivertool.local;

import android.os.Handler;
import android.os.Looper;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 本地查询tapd模板请求类
public class QueryTapdTemp implements ILocalTask {

    /**
     * The return value reports only validation and queuing. The fetched templates arrive later
     * through vmpCallback.
     */
    @Override
    public int exceuteLocalTask(LocalTaskParam param, String taskUUID, VmpCallback vmpCallback) {
        int ret = checkParam(param.param);
        if (ErrorCode.SUCCESS.getKey() != ret) {
            return ret;
        }

        String url = String.format("https://%s/%s", TransceiverManager.getInstance().getBaseConfig().getHost(), "task/query_tapd_template");

        AsyncTask asyncTask = new AsyncTask(url, param, taskUUID, vmpCallback);
        ThreadPoolManager.getInstance().executeTaskByCachedExecutor(asyncTask);


        return ErrorCode.SUCCESS.getKey();

    }

    @Override
    public int checkParam(HashMap<String, String> param) {
        if (null == TransceiverManager.getInstance().getAppContext()) {
            LogUtil.e("TGPATask", "please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }

        // The key must be present with a non-null value. Its content is not checked here and goes
        // to the server inside the param map. A missing entry returns ERROR_DATA_INIT_INVALID, the
        // same code as an uninitialized manager.
        if (null == param.get("testerName")) {
            LogUtil.e("TGPATask", "param field is not matched! ple check testerName!");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }

        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * Per-request state shared by run, getTempsFromCos and reportTaskExecuteResult2Game, all on
     * one pool thread.
     */
    private static class AsyncTask implements Runnable {

        private long taskExecuteTime = 0;

        private String uuid;
        private VmpCallback customPipeCallback;
        private String urlPath;
        private LocalTaskParam localParam;
        private LocalTaskResult taskExecuteResult;
        private HashMap<String, String> paramEncrypt = new HashMap<String, String>();
        /**
         * Holds the body of the latest attempt that returned one. After a failed run it can still
         * hold a body whose code was not success.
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

//                获取tapd模板
                LocalTaskResult ret = getTempsFromCos();
                // An early return still goes through finally, so failures are reported too.
                if (ret.errorCode != ErrorCode.SUCCESS) {
                    taskExecuteResult = ret;
                    return;
                }
                LogUtil.d("TGPATask", "pass parameters to cos success!");

                taskExecuteResult = new LocalTaskResult(ErrorCode.SUCCESS, "execute tapd template query task successfully!");

            } catch (Exception e) {
                // Covers exceptions outside the retry loop, such as the JSONException that
                // getTempsFromCos declares.
                taskExecuteResult = new LocalTaskResult(ErrorCode.ERROR_TASK_FAIL_UNKNOWN, e.toString());
            } finally {

                try {


                    taskExecuteTime = System.currentTimeMillis() - dTaskStartTime;

                    LogUtil.d("TGPATask",
                            String.format("execute task for tapd finished! code: %s , desc: %s",
                                    taskExecuteResult.errorCode.getKeyStr(), taskExecuteResult.errorDesc));

                    LogUtil.d("TGPATask",
                            String.format("execute task for tapd finished! total time: %d",
                                    taskExecuteTime));

                    // Called in finally, so every outcome reaches the game.
                    reportTaskExecuteResult2Game();

                } catch (Exception e) {
                    LogUtil.e("TGPATask", String.format("Exception:%s", e.toString()));
                    e.printStackTrace();
                }
            }

        }

        /**
         * Makes up to three attempts back to back, with no pause between them. An attempt fails
         * when the request throws, returns null, or returns a code other than success. The first
         * success returns at once. Example: attempt 1 throws and attempt 2 returns a body whose
         * code equals ErrorCode.SUCCESS's key; responseData keeps that body and SUCCESS is
         * returned.
         */
        private LocalTaskResult getTempsFromCos() throws JSONException {
            // Called once before the attempts, not before each retry.
            TransceiverManager.getInstance().refreshNetworkInfo();

            for (int i = 0; i < 3; i++) {

                // Cleared first so that an exception in this attempt is not mistaken for the
                // previous attempt's body.
                responseData = null;
                try {
//                    请求tapd
                    responseData = tryGetCosInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (responseData != null) {

                    if (parseResponse()) {
                        LogUtil.i("TGPATask", String.format("remote server response: %s", responseData));
                        return new LocalTaskResult(ErrorCode.SUCCESS, "Request cos succeed!");
                    } else {

                        LogUtil.d("TGPATask", String.format("remote server response: %s", responseData));
                    }

                } else {
                    LogUtil.d("TGPATask", "get tapd cos token response null! times:" + (i + 1));
                }
            }
            return new LocalTaskResult(ErrorCode.FAILED, "Request cos failed!");
        }

        /**
         * Reads "code" as a string and parses it, so both "code":0 and "code":"0" are accepted,
         * while a missing code or malformed JSON gives false. A non-numeric code makes
         * Integer.parseInt throw NumberFormatException, which is not a JSONException. It leaves
         * getTempsFromCos and reaches run, which reports ERROR_TASK_FAIL_UNKNOWN.
         */
        private boolean parseResponse() {
            LogUtil.i("TGPATask", String.format("remote server response: %s", responseData));

            try {
                JSONObject object = new JSONObject(responseData);

                return ErrorCode.SUCCESS.getKey() == Integer.parseInt(object.getString("code"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return false;
        }

        /**
         * Builds the same layered request as the option query: the param map plus cmd, type and
         * name, wrapped with the package name as appid, then AES-encrypted under a new random key
         * that is RSA-wrapped with getPubKey(). Returns the raw body, or null if CustomPipeReq
         * cannot build the POST body, and getTempsFromCos counts null as a failed attempt.
         */
        private String tryGetCosInfo() throws Exception {
//            将参数map转为jsonobject
            JSONObject requestObjKey = new JSONObject(localParam.param);

            JSONObject objTmp = new JSONObject();
            objTmp.put("param", requestObjKey);
            objTmp.put("cmd", localParam.cmd);
            objTmp.put("type", localParam.type);
            objTmp.put("name", localParam.name);

//            将包名和json string 拼成json字符串
            JSONObject REQUEST = new JSONObject();
            REQUEST.put("appid", AppUtil.getGamePackageName());
            REQUEST.put("param", objTmp.toString());

//            返回一个随机生成的key
            String reportKey = prepareReportKey();
//            返回一个加密后的随机生成key
            String encryptedKey = RSAUtil.encrypt(reportKey, getPubKey());
//            使用最初的随机key进行数据加密
            String eventData = AESUtil.encryptToBase64(REQUEST.toString(), reportKey);

            // Each attempt writes the same two keys, so the map carries only the current key and
            // ciphertext.
            paramEncrypt.put("encrypted_key", encryptedKey);
            paramEncrypt.put("event_data", eventData);
            String requestData = new CustomPipeReq(paramEncrypt).generatePostParam();

            if (requestData == null) {
                LogUtil.e("TGPATask", "generate requestData failed");
                taskExecuteResult = new LocalTaskResult(ErrorCode.ERROR_PARAM_REQ_INVALID, "generate requestData failed");
                return null;
            }

            LogUtil.i("TGPATask", String.format("request remote server Data: %s", requestData));

            HttpUtil httpUtil = new HttpUtil();
            // Each attempt allows 1000 ms to connect and 3000 ms to read.
            httpUtil.setmConnectTimeout(1000);
            httpUtil.setmReadTimeout(3000);

            return httpUtil.post(urlPath, requestData);

        }

        /**
         * Draws 32 characters with SecureRandom from digits and lowercase letters, giving 36^32
         * possible keys. A new key is made for every attempt.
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
         * Must pair with the server's private key, so changing it here alone stops the server from
         * decrypting encrypted_key.
         */
        private static String getPubKey() {
            return "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDyN9OexXciliWw+i91RbTh/OWL1Jp4p842R+h8eTJfp/3f78sKbggAJv3pcuQRmsOj5f+8MqvlCuCrykySN/S4ugKiSEHveZS7oGAsRSLW9aPpYNe9xcfCB7CegJJop9VOq6mbLSDBlF0maHCS0eszDFTY5joKnVycZ7gW0KDryQIDAQAB";
        }

        private void showTaskExecuteResultByToast(final LocalTaskResult taskResult) {
            // Posted to the main looper because a Toast needs a Looper thread and this runs on the
            // pool thread.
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
         * Builds {"localTaskApi": {data, code, msg, param, cmd}} for notifySystemInfo. Unlike the
         * option query, "param" carries the server's data, not the original request.
         */
        private void reportTaskExecuteResult2Game() {
            try {

                boolean showToast = TransceiverManager.getInstance().getControlConfig().getLocalTaskShowToastAvailable();

                // 根据配置决定是否展示Toast结果
                if (showToast) {
                    showTaskExecuteResultByToast(taskExecuteResult);
                }

                JSONObject jsonData = new JSONObject();
                JSONObject item = new JSONObject();

                // "data" carries only the code string, as {"result": code}, whatever the server
                // returned.
                JSONObject resultObj = new JSONObject();
                resultObj.put("result", taskExecuteResult.errorCode.getKeyStr());

                item.put("data", resultObj);
                item.put("code", taskExecuteResult.errorCode.getKeyStr());
                item.put("msg", taskExecuteResult.errorDesc);
                // The server's "data" field must be a string holding a JSON array. It reaches the
                // game under "param", while "data" holds only the result code. If responseData is
                // null because every attempt failed, or is not in this shape, "param" is an empty
                // array and the game still gets the result.
                try {
                    item.put("param", new JSONArray(new JSONObject(responseData).getString("data")));
                } catch (Exception e) {
                    item.put("param", new JSONArray());
                }
                item.put("cmd", localParam.cmd);

                jsonData.put("localTaskApi", item);

                Log.i("TGPATask", "reportTaskExecuteResult2Game jsonData:" + jsonData);
                if (null != customPipeCallback)
                    customPipeCallback.notifySystemInfo(jsonData.toString());

            } catch (Exception e) {
                // Any error while building the report is logged without its cause, and the game is
                // not notified.
                Log.e("TGPATask", "make report data for game exception!");
            }
        }

    }

}
