/*
 * Checks a UDP probe request and runs the probe on a pooled thread. checkParam copies host, port,
 * count, timeout and content from the parameter map into this object's fields, and
 * exceuteLocalTask queues the inner runnable only when that check passes. The runnable resolves
 * the host, sends the packets through NetUtil.sendUDPClient and totals round-trip times and loss.
 * In its finally block it builds a JSON result, gives it to the callback and reports it. The
 * runnable reads the outer fields when it runs, so a later checkParam on the same instance changes
 * the settings of a task that is still queued.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.model.NetworkData;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.NetUtil;
import com.belmeno.tgpatask.transceivertool.util.ThreadPoolManager;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class UdpDetect implements ILocalTask
{
    String host;
    int  port     = 80;
    int localPort = 0;
    /**
     * Defaults. checkParam overwrites port, count and content or else fails. timeout stays 200
     * unless the parameter parses to a value from 2 to 1499. interval is passed unchanged to
     * sendUDPClient.
     */
    int  count    = 3;
    int  timeout  = 200;
    int  interval = 10;
    String content = "123";
    String localIP;

    @Override
    public int checkParam(HashMap<String, String> param)
    {
        // Nothing is checked until TransceiverManager has an app context, so callers must
        // initialise it before submitting a task.
        if (TransceiverManager.getInstance().getAppContext() == null) {
            LogUtil.e("TGPATask", "please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }
        // The host must have at least 4 characters, so "a.b" is rejected before any lookup is
        // tried.
        if (param.get("host") == null || param.get("host").length() < 4) {
            LogUtil.e("TGPATask", "invalid host");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        } else {
            host = param.get("host");
        }

        try {
            // A missing port reaches parseInt as null and throws, so the catch below turns it into
            // the same invalid-parameter code as an out-of-range port.
            int p = Integer.parseInt(param.get("port"));
            if (p > 65535 || p < 1) {
                LogUtil.e("TGPATask", "invalid port");
                return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            }
            else { port = p; }
        } catch (Exception e) {
            LogUtil.e("TGPATask", "invalid port");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        try {
            // A missing count is written back into the caller's map as "1", so the map is changed
            // even if a later check fails.
            if (!param.containsKey("count")) {
                param.put("count", "1");
            }
            int c = Integer.parseInt(param.get("count"));
            if (c > 200 || c < 1) {
                LogUtil.e("TGPATask", "invalid count");
                return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            } else { count = c;}
        } catch (Exception e) {
            LogUtil.e("TGPATask", "invalid count");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        try {
            // timeout is optional. A missing value, a bad number or one outside 2..1499 leaves the
            // earlier value in place and does not fail the check, so 1500 keeps 200.
            int t = Integer.parseInt(param.get("timeout"));
            if (t < 1500 && t > 1) {
                timeout = t;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // content must be 2 to 60000 characters long. The same string is sent in every packet.
        if (param.get("content") == null || param.get("content").length() < 2 || param.get("content").length() > 60000) {
            LogUtil.e("TGPATask", "invalid content");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        } else {
            content = param.get("content");
        }
        return ErrorCode.SUCCESS.getKey();
    }

     
    @Override
    public int exceuteLocalTask(LocalTaskParam rawData, String uuid, VmpCallback customCallback)
    {
        // The returned code only says whether the task was queued. Probe results arrive later
        // through the callback and the report.
        int checkResult = checkParam(rawData.param);
        if (checkResult != ErrorCode.SUCCESS.getKey()) { return checkResult; }
        AsyncTask asyncTask = new AsyncTask(rawData, uuid, customCallback);
        ThreadPoolManager.getInstance().executeTaskByCachedExecutor(asyncTask);
        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * Runs one probe. Its finally block sends a result whether the lookup fails, the probe throws
     * or everything succeeds.
     */
    private class AsyncTask implements Runnable
    {
        private LocalTaskParam        rawData;
        private String                uuid;
        private VmpCallback customCallback;
        /**
         * Stays SUCCESS unless the lookup fails or an exception is caught. It is sent as both
         * "code" and "executeCode".
         */
        private int                   resCode = ErrorCode.SUCCESS.getKey();

        /**
         * Written by the resolver thread and read after the fixed wait in run.
         */
        private InetAddress targetIp;

        AsyncTask(LocalTaskParam rawData, String uuid, VmpCallback customCallback)
        {
            this.rawData = rawData;
            this.uuid = uuid;
            this.customCallback = customCallback;
        }

        @Override
        public void run()
        {
            JSONObject taskJsonObject = new JSONObject();
            JSONObject localTaskApi = new JSONObject();
            JSONObject anyType = new JSONObject();
            long startTime = System.currentTimeMillis();
            String errMsg = "";
            try {
                TransceiverManager.getInstance().refreshNetworkInfo();
                // resolve the host on a separate thread and give it two seconds
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            targetIp = InetAddress.getByName(host);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                t.start();
                // Always waits the full two seconds, even when the lookup finishes at once. A
                // lookup that is still running or that threw ends the task with a DNS error, and
                // the finally block still reports an empty data object.
                Thread.sleep(2000);
                if (t.isAlive() || targetIp == null) {
                    LogUtil.e("TGPATask", "parse host timeout or failed");
                    resCode = ErrorCode.ERROR_DATA_DNS_PARSE.getKey();
                    errMsg = "detect failed response:null";
                    return;
                }

                // This local hides the rawData field only inside the try block. The finally block
                // uses the task's LocalTaskParam field.
                String rawData = "";
                String intList = "";
                int max = 0;
                int min = 0;
                int count_accept = 0;
                int sum = 0;

                // Each NetworkData is one packet. Its response text, or "x" when there is none, is
                // added to a space-separated list.
                for(NetworkData data: NetUtil.sendUDPClient(targetIp.getHostAddress(), port, UdpDetect.this.count, content, timeout, interval)) {
                    rawData = String.format(Locale.ENGLISH, "%s%s ", rawData, data.mRawContent==null? "x" : data.mRawContent);
                    if (data.mResult) {
                        int rtt = data.mRTT;
                        intList = String.format(Locale.ENGLISH, "%s%d ", intList, rtt);
                        count_accept += 1;
                        // Zero means "no minimum yet", so an RTT of 0 does not stay the minimum:
                        // RTTs 0 then 5 give a minimum of 5.
                        if (min > rtt || min == 0) { // less value
                            min = rtt;
                        }
                        if (max < rtt) { // more value
                            max = rtt;
                        }
                        sum += rtt;
                    }
                    else {
                        // A lost or failed packet is listed as -1, so raw_info keeps one entry per
                        // packet sent.
                        intList = String.format("%s%s ", intList, "-1");

                    }

                }
                float avg = 0.0F;
                if (count_accept != 0) {
                    // Divided as float. For example, sum 250 over 3 replies gives 83.333336.
                    avg = (float) sum / count_accept;
                }
                int pkgLoss;
                // checkParam makes count at least 1, so this branch only guards against a zero
                // count. Integer division rounds down: 3 sent and 2 received give (1*100)/3 = 33.
                if (UdpDetect.this.count == 0) { pkgLoss = 0; }
                else { pkgLoss = (UdpDetect.this.count - count_accept) * 100 / UdpDetect.this.count; }

                // Every metric is stored as a string, including the float average, so 83.333336 is
                // sent as "83.333336".
                anyType.put("ip", targetIp.getHostAddress());
                anyType.put("raw_info", intList);
                anyType.put("raw_response", rawData);
                anyType.put("min_rtt", String.valueOf(min));
                anyType.put("max_rtt", String.valueOf(max));
                anyType.put("avg_rtt", String.valueOf(avg));
                anyType.put("pkg_loss_rate", String.valueOf(pkgLoss));
                anyType.put("send_pkg", String.valueOf(UdpDetect.this.count));
                anyType.put("rece_pkg", String.valueOf(count_accept));
                LogUtil.i("TGPATask", String.format("remote server response: %s", rawData));
            } catch (Exception e) {
                resCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
                errMsg = e.toString();
                LogUtil.e("TGPATask", String.format("Exception:%s", e.toString()));
            } finally {
                try {
                    // On failure, data is whatever was put in before the error, which is an empty
                    // object if the lookup failed.
                    localTaskApi.put("code", resCode);
                    localTaskApi.put("msg", errMsg);
                    localTaskApi.put("param", LocalTaskParam.generateJsonStr(rawData));
                    localTaskApi.put("data", anyType);
                    localTaskApi.put("cmd", rawData.cmd);
                    taskJsonObject.put("localTaskApi", localTaskApi);
                    if (this.customCallback != null) {
                        this.customCallback.notifySystemInfo(taskJsonObject.toString());
                    }
                    //上报耗时,结果,和内容,根据不同任务约定
                    long taskExecuteTime = System.currentTimeMillis() - startTime;
                    // Report fields: the task's type, cmd and name from LocalTaskParam, plus the
                    // uuid, result code, elapsed milliseconds and the serialised data object.
                    // invokeCode is always empty here.
                    HashMap<String, String> protectMap = new HashMap<String, String>();
                    protectMap.put("type", rawData.type);
                    protectMap.put("cmd", rawData.cmd);
                    protectMap.put("name", rawData.name);
                    protectMap.put("param", LocalTaskParam.generateJsonStr(rawData));
                    protectMap.put("taskUuid", this.uuid);
                    protectMap.put("invokeCode", "");
                    protectMap.put("executeCode", String.valueOf(this.resCode));
                    protectMap.put("executeTime", String.valueOf(taskExecuteTime));
                    protectMap.put("executeResult", anyType.toString());
                    ReportBase.report("localTaskApi", protectMap);
                } catch (Exception e) {
                    // A failure while building or sending the result is only logged, so neither
                    // the callback nor the report gets a second attempt.
                    LogUtil.e("TGPATask", String.format("Exception:%s", e.toString()));
                    e.printStackTrace();
                }
            }

        }
    }

}
