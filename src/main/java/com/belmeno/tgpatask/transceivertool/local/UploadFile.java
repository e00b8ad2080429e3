/*
 * Checks a request to upload a local file, then, on a pooled thread, fetches an upload token from
 * the backend, zips the file and PUTs it to the storage host that the token reply names.
 * exceuteLocalTask runs checkParam at once and returns its code; only on success is an AsyncTask
 * queued, so that return value says nothing about the upload itself. AsyncTask.run walks a
 * do/while(false) chain in which a failing step sets resCode and errMsg and breaks out. parseResp
 * fills cosUrl and cosAccessCode, which the later PUT reads, so it must succeed first. On every
 * outcome the finally block builds the result JSON, passes it to the callback if there is one, and
 * sends a "localTaskApi" report.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.CustomPipeReq;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.FileUtil;
import com.belmeno.tgpatask.transceivertool.util.HttpUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.ThreadPoolManager;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadFile implements ILocalTask {

    /**
     * Gives a synchronous verdict on the parameters only; the upload result reaches the caller
     * later, through the callback and the report.
     */
    @Override
    public int exceuteLocalTask(final LocalTaskParam param, final String uuid, final VmpCallback callback) {
        //check para
        int errCode = checkParam(param.param);
        if (errCode != ErrorCode.SUCCESS.getKey()) {
            return errCode;
        }

        String baseUrl = String.format("https://%s/%s", TransceiverManager.getInstance().getBaseConfig().getHost(), "enq/getfiletoken");

        // Returning SUCCESS here only means the task was queued.
        ThreadPoolManager.getInstance().executeTaskByCachedExecutor(new AsyncTask(baseUrl, param, uuid, callback));
        return ErrorCode.SUCCESS.getKey();

    }

    /**
     * Returns the first failing code. The app context is checked first because the isAppFile check
     * below needs it.
     */
    @Override
    public int checkParam(HashMap<String, String> param) {

        if (TransceiverManager.getInstance().getAppContext() == null) {
            LogUtil.e("TGPATask", "please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }

        // The filename must be non-null and at least two characters, so "" or "a" yields
        // ERROR_PARAM_TASK_INVALID.
        if (param.get("filename") == null ||
                param.get("filename").length() < 2) {
            LogUtil.e("TGPATask", "no filename");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        // A path that FileUtil.isAppFile rejects for this app context is refused with
        // ERROR_PRIVATE_FILE before any network work starts.
        if (!FileUtil.isAppFile(TransceiverManager.getInstance().getAppContext(), param.get("filename"))) {
            LogUtil.e("TGPATask", "can not upload other app data");
            return ErrorCode.ERROR_PRIVATE_FILE.getKey();
        }

        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * Holds the parsed token reply; code starts at -1 so that a config that was never filled does
     * not read as 0.
     */
    static class TaskConfig {
        int code = -1;
        String message = "";

        HashMap<String, String> data = new HashMap<>();

        /**
         * Needs "code", "errmsg" and a "data" object. A missing or ill-typed key throws and makes
         * this return false, though fields set before the throw keep their values. Null-valued
         * data entries are skipped, so data.get later returns null for them.
         */
        boolean parseJson(JSONObject info) {
            boolean result = true;
            try {
                code = info.getInt("code");
                message = info.getString("errmsg");

                JSONObject dataObj = info.getJSONObject("data");
                for (Iterator<String> iter = dataObj.keys(); iter.hasNext(); ) {
                    String key = iter.next();
                    if (!dataObj.isNull(key)) {
                        data.put(key, dataObj.getString(key));
                    }
                }
            } catch (JSONException e) {
                LogUtil.e("TGPATask", e.toString());
                result = false;
            }

            return result;
        }
    }

    /**
     * One instance serves one request. cosUrl and cosAccessCode are written by parseResp and read
     * later in run. resCode starts at SUCCESS, so a path that breaks without setting it, as the
     * HTTP 200 branch does, reports success.
     */
    private static class AsyncTask implements Runnable {
        private String uuid;
        private String urlPath;
        private LocalTaskParam rawData;
        private String cosUrl;
        private String cosAccessCode;
        private int resCode = ErrorCode.SUCCESS.getKey();
        private VmpCallback customPipeCallback;

        AsyncTask(String urlPath, LocalTaskParam rawData, String uuid, VmpCallback callback) {
            this.urlPath = urlPath;
            this.rawData = rawData;
            this.uuid = uuid;
            this.customPipeCallback = callback;
        }

        @Override
        public void run() {
            // Holds the start time here; the finally block turns it into elapsed milliseconds for
            // the report.
            long executeTime = System.currentTimeMillis();

            JSONObject jsonReport = new JSONObject();
            JSONObject jsonTaskApi = new JSONObject();
            JSONObject jsonTaskData = new JSONObject();
            String errMsg = "";

            String filePath = rawData.param.get("filename");
            // Each step inside the do/while(false) breaks out on failure, so the finally block
            // always reports the first error hit.
            try {
                //get fileToken
                do {
                    //check file existed
                    if (!FileUtil.checkFileExsits(filePath)) {
                        LogUtil.e("TGPATask", "src file is not existed");
                        resCode = ErrorCode.ERROR_SYSTEM_NO_FILE.getKey();
                        errMsg = "src file is not existed";
                        break;
                    }

                    // Copies the caller's map so that the added filesize and md5 go only into the
                    // request, while rawData.param is reported unchanged.
                    HashMap<String, String> reqPara = new HashMap<>(rawData.param);
                    reqPara.put("filesize", String.valueOf(FileUtil.getFileSize(filePath)));
                    reqPara.put("md5", CosSigUtil.getFileMD5(filePath));
                    TransceiverManager.getInstance().refreshNetworkInfo();
                    CustomPipeReq reqData = new CustomPipeReq(reqPara);
                    String requestData = reqData.generatePostParam();
                    if (requestData == null) {
                        LogUtil.e("TGPATask", "generate requestData failed");
                        resCode = ErrorCode.ERROR_PARAM_REQ_INVALID.getKey();
                        errMsg = "generate requestData failed";
                        break;
                    }
                    LogUtil.i("TGPATask", String.format("request remote server Data:%s", requestData));

                    HttpUtil httpUtil = new HttpUtil();
                    // The token call allows 1 s to connect and 3 s to read; the PUT below allows 3
                    // s for each.
                    httpUtil.setmConnectTimeout(1000);
                    httpUtil.setmReadTimeout(3000);
                    String resp = httpUtil.post(urlPath, requestData);
                    if (resp == null) {
                        LogUtil.e("TGPATask", "remote server response:null");
                        resCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
                        errMsg = "no response from remote svr";
                        break;
                    }
                    // the response carries the COS auth codes, so its content is not logged
                    LogUtil.i("TGPATask", String.format("remote server response length:%d", resp.length()));

                    // Must succeed before the upload, because it supplies the host and auth code
                    // that putFile uses.
                    if (!parseResp(resp)) {
                        LogUtil.e("TGPATask", "remote server invalid response");
                        resCode = ErrorCode.ERROR_HTTP_RESP_INVALID.getKey();
                        errMsg = "invalid response";
                        break;
                    }

                    //创建目录
                    String transferPath = String.format("%s/%s", FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext()), "ENQSDK/upload");
                    if (!FileUtil.createDirs(transferPath)) {
                        LogUtil.e("TGPATask", "create dir failed");
                        resCode = ErrorCode.ERROR_SYSTEM_NO_FILE.getKey();
                        errMsg = "create dir failed";
                        break;
                    }
                    //先压缩再上传
                    String srcFile = filePath;
                    // The zip name embeds the task uuid, so tasks do not collide; if a zip with
                    // that uuid already exists, the task aborts with ERROR_SYSTEM_IO instead of
                    // overwriting it.
                    String zipFileName = String.format("%s/uploadFile_%s.zip", transferPath, uuid);
                    if (FileUtil.checkFileExsits(zipFileName)) {
                        LogUtil.e("TGPATask", "zipfile has been existed");
                        resCode = ErrorCode.ERROR_SYSTEM_IO.getKey();
                        errMsg = "create dir failed";
                        break;
                    }
                    //compress 
                    if (!FileUtil.compress(srcFile, zipFileName)) {
                        LogUtil.e("TGPATask", "zipfile has been existed");
                        resCode = ErrorCode.ERROR_SYSTEM_IO.getKey();
                        errMsg = "create dir failed";
                        break;
                    }

                    HttpUtil httpUtilFile = new HttpUtil();
                    httpUtilFile.setmReadTimeout(3000);
                    httpUtilFile.setmConnectTimeout(3000);
                    // The temporary zip is deleted right after the PUT, whatever status it
                    // returned.
                    int cosResp = httpUtilFile.putFile(cosUrl, cosAccessCode, zipFileName);
                    //del zipfile
                    FileUtil.deleteFile(zipFileName);
                    // Only status 200 counts as success. A status of 0 is treated as no response.
                    // Any other status, such as 403, ends as ERROR_AUTH_COS.
                    if (cosResp == HttpURLConnection.HTTP_OK) {
                        LogUtil.d("TGPATask", "uplod file to cos, ok");
                        break;
                    }
                    if (cosResp == 0) {
                        LogUtil.d("TGPATask", "cosServer resp is null");
                        resCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
                        errMsg = "cosServer resp is null";
                        break;
                    }
                    LogUtil.e("TGPATask", "cosServer response: auth fail");
                    resCode = ErrorCode.ERROR_AUTH_COS.getKey();
                    errMsg = "cosServer response: auth fail";
                } while (false);

            } catch (Exception e) {
                // Any exception thrown in the chain, for example while hashing or compressing,
                // becomes ERROR_TASK_FAIL_UNKNOWN, with the exception text as the message.
                resCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
                errMsg = e.toString();
                LogUtil.e("TGPATask", String.format("Exception:%s", e.toString()));
            } finally {
                try {
                    // The result is stored as a string inside "data", while "code" holds the same
                    // value as an int.
                    jsonTaskData.put("result", String.valueOf(resCode));

                    jsonTaskApi.put("code", resCode);
                    jsonTaskApi.put("msg", errMsg);
                    jsonTaskApi.put("param", LocalTaskParam.generateJsonStr(rawData));
                    jsonTaskApi.put("data", jsonTaskData);
                    jsonTaskApi.put("cmd", rawData.cmd);

                    jsonReport.put("localTaskApi", jsonTaskApi);

                    // The callback is optional; the report below is sent either way.
                    if (this.customPipeCallback != null) {
                        this.customPipeCallback.notifySystemInfo(jsonReport.toString());
                    }

                    //report
                    executeTime = System.currentTimeMillis() - executeTime;

                    // All report fields are strings. invokeCode is sent empty, and executeResult
                    // is the same data object that the callback received.
                    HashMap<String, String> reportData = new HashMap<>();
                    reportData.put("type", rawData.type);
                    reportData.put("cmd", rawData.cmd);
                    reportData.put("name", rawData.name);
                    reportData.put("param", LocalTaskParam.generateJsonStr(rawData));
                    reportData.put("taskUuid", uuid);
                    reportData.put("invokeCode", "");
                    reportData.put("executeCode", String.valueOf(resCode));
                    reportData.put("executeTime", String.valueOf(executeTime));
                    reportData.put("executeResult", jsonTaskData.toString());
                    ReportBase.report("localTaskApi", reportData);
                } catch (Exception e) {
                    // A failure while building the result or reporting is only logged, so it never
                    // escapes the pool thread.
                    LogUtil.e("TGPATask", String.format("Exception:%s", e.toString()));
                    e.printStackTrace();
                }
            }

        }

        private boolean parseResp(String response) {
            boolean isSuccess = true;
            if (response == null) {
                return false;
            }

            do {
                try {
                    TaskConfig cfg = new TaskConfig();
                    JSONObject jsonResp = new JSONObject(response);
                    if (!cfg.parseJson(jsonResp)) {
                        isSuccess = false;
                        break;
                    }
                    if (cfg.code != 0) {
                        isSuccess = false;
                        break;
                    }
                    cosAccessCode = cfg.data.get("authCodes");
                    cosUrl = cfg.data.get("cosHost");

                    if (cosAccessCode == null ||
                            cosAccessCode.length() < 2) {
                        isSuccess = false;
                        break;
                    }
                    if (cosUrl == null ||
                            cosUrl.length() < 2) {
                        isSuccess = false;
                        break;
                    }
                    cosUrl = String.format("https://%s", cosUrl);

                } catch (JSONException e) {
                    e.printStackTrace();
                    isSuccess = false;
                }
            } while (false);

            return isSuccess;
        }


    }
}
