/*
 * Runs a custom-pipe local task. exceuteLocalTask validates the parameter map with checkParam,
 * then queues an AsyncTask on the cached thread pool and returns at once. The AsyncTask posts a
 * body built by CustomPipeReq to the configured host over HTTPS. It then ends in a finally block
 * that sends one nested JSON result to the VmpCallback and one flat report through ReportBase. The
 * worker gets everything it needs through its constructor, so the two classes share no mutable
 * state.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.CustomPipeReq;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.HttpUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.ThreadPoolManager;

import java.util.HashMap;

import org.json.JSONObject;

public class CustomPipe implements ILocalTask{
    /**
     * interface local task execute method,<br>
     * should be implemented by every local task.
     */
    @Override
    public int exceuteLocalTask(LocalTaskParam rawData, String uuid, VmpCallback callback){
        /**
         * check params
         */
        int checkRet = checkParam(rawData.param);
        // Any non-success code from checkParam is passed straight back, and no background work is
        // started.
        if(checkRet != ErrorCode.SUCCESS.getKey()) {
            return checkRet;

        }

        /**
         * do local task business logic
         */
        String urlPath;
        urlPath = String.format("https://%s/%s", TransceiverManager.getInstance().getBaseConfig().getHost(), "enq/custompipe");
        AsyncTask asyncTask = new AsyncTask(urlPath, rawData, uuid, callback);
        ThreadPoolManager.getInstance().executeTaskByCachedExecutor(asyncTask);
        // Success here only means the task was queued; the HTTP outcome arrives later through the
        // callback and the report.
        return ErrorCode.SUCCESS.getKey();
    }


    /**
     * interface local task params check method,<br>
     * should be implemented by every local task.
     */
    @Override
    public int checkParam(HashMap<String, String> params){
        // Initialization is checked first, so an uninitialized manager yields
        // ERROR_DATA_INIT_INVALID even when cmdId is also missing.
        if((null == TransceiverManager.getInstance().getAppContext())){
            LogUtil.e("TGPATask", "please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }


        // cmdId must be present and at least two characters long, so a one-character value such as
        // "7" is rejected like a missing one.
        if((params.get("cmdId") == null) || (!params.containsKey("cmdId"))
                || (params.get("cmdId").length() < 2)){
            LogUtil.e("TGPATask", "no cmdId");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * Static, so it holds no reference to the outer CustomPipe; the URL, task data, uuid and
     * callback are fixed at construction.
     */
    private static class AsyncTask implements Runnable {
        LocalTaskParam rawData;
        String urlPath;
        VmpCallback customPipeCallback;
        String uuid;
        AsyncTask(String url, LocalTaskParam rawData, String uuid, VmpCallback customPipeCallback){
            this.urlPath = url;
            this.rawData = rawData;
            this.uuid = uuid;
            this.customPipeCallback = customPipeCallback;
        }
        @Override
        public void run() {
            JSONObject localTaskApiJson = new JSONObject();
            JSONObject dataJson = new JSONObject();
            JSONObject reportJson = new JSONObject();
            int code = ErrorCode.SUCCESS.getKey();
            String msg = "";

            long start = System.currentTimeMillis();
            try{
                TransceiverManager.getInstance().refreshNetworkInfo();

                CustomPipeReq customPipeReq = new CustomPipeReq(rawData.param);
                String reqPostData = customPipeReq.generatePostParam();
                // Returning here still runs the finally block, so the callback and the report
                // carry ERROR_PARAM_REQ_INVALID.
                if (reqPostData == null){
                    LogUtil.e("TGPATask", "generate requestData failed");
                    code = ErrorCode.ERROR_PARAM_REQ_INVALID.getKey();
                    msg = "generate requestData failed";
                    return;
                }

                HttpUtil httpUtil = new HttpUtil();
                // A fresh HttpUtil gets a 1 s connect and 3 s read timeout before post is called.
                httpUtil.setmConnectTimeout(1000);
                httpUtil.setmReadTimeout(3000);
                String reqResult = httpUtil.post(urlPath, reqPostData);

                // A null reply still leaves a "result" key in the data, holding an empty string.
                if (null == reqResult){
                    code = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
                    msg = "no response from remote svr";
                    LogUtil.i("TGPATask", "response:null");
                    dataJson.put("result", "");
                } else {
                    dataJson.put("result", reqResult);
                    LogUtil.i("TGPATask", String.format("response:%s", reqResult));
                }
            } catch (Exception e){
                // Any exception, including a JSON put failure, becomes ERROR_TASK_FAIL_UNKNOWN
                // with the exception text as msg, and dataJson keeps whatever was added before it.
                code = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
                msg = e.toString();
                LogUtil.e("TGPATask", String.format("Exception:%s", e.toString()));
            } finally {
                try{
                    // The serialized parameter string is computed once and used both in the nested
                    // callback object and in the flat report fields.
                    localTaskApiJson.put("code", code);
                    localTaskApiJson.put("msg", msg);
                    String tmpOriData = LocalTaskParam.generateJsonStr(rawData);
                    localTaskApiJson.put("param", tmpOriData);
                    localTaskApiJson.put("data", dataJson);
                    localTaskApiJson.put("cmd", rawData.cmd);

                    reportJson.put("localTaskApi", localTaskApiJson);
                    // The callback is optional; the report is sent whether or not one was given.
                    if (null != customPipeCallback){
                        customPipeCallback.notifySystemInfo(reportJson.toString());
                    }
                    // Elapsed time starts before the network refresh, so it covers body building,
                    // the HTTP round trip and the callback notification.
                    long executeTime = System.currentTimeMillis()-start;

                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("type", rawData.type);
                    params.put("cmd", rawData.cmd);
                    params.put("name", rawData.name);
                    params.put("param", tmpOriData);//tmpOriData
                    params.put("taskUuid", uuid);//uuid
                    params.put("invokeCode", "");//invoke error code
                    params.put("executeCode", String.valueOf(code));//execute error code
                    params.put("executeTime", String.valueOf(executeTime));//execute time cost
                    params.put("executeResult", dataJson.toString());
                    ReportBase.report("localTaskApi", params);
                }catch (Exception e){
                    LogUtil.e("TGPATask", String.format("Exception:%s", e.toString()));
                    e.printStackTrace();
                }
            }
        }
    }
}
