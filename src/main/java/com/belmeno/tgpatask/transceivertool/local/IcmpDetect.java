/*
 * Pings a host and summarizes the round-trip times. checkParam validates the parameter map and
 * copies host, count, size, timeout and interval into fields of this instance. exceuteLocalTask
 * then queues an inner AsyncTask, which reads those fields when it runs. The worker resolves the
 * host, calls NativeManager.ping and derives the minimum, maximum and average RTT and the loss
 * percentage. A finally block then notifies the callback and sends a ReportBase report, while
 * exceuteLocalTask itself returns only the validation result.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.cpp.NativeManager;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.ThreadPoolManager;

import java.net.InetAddress;
import java.util.HashMap;

import org.json.JSONObject;

public class IcmpDetect implements ILocalTask{
    /**
     * These fields are the settings for the next run. On success checkParam overwrites count and
     * size (defaults 1 and 16), while timeout and interval keep their previous values when the
     * input is unusable.
     */
    String host = "";
    int count = 3;
    int size = 32;
    int timeout = 1000;
    int interval = 10;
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
        // Any non-success code from checkParam is returned, and no task is queued.
        if(checkRet != ErrorCode.SUCCESS.getKey()) {
            return checkRet;

        }

        /**
         * do local task business logic
         */
        AsyncTask task = new AsyncTask(rawData, uuid, callback);
        // AsyncTask reads host, count, size, timeout and interval from this instance when it runs,
        // so another checkParam on the same instance must not change them before then.
        ThreadPoolManager.getInstance().executeTaskByCachedExecutor(task);
        return ErrorCode.SUCCESS.getKey();
    }


    /**
     * interface local task params check method,<br>
     * should be implemented by every local task.
     */
    @Override
    public int checkParam(HashMap<String, String> params){
        if((null == TransceiverManager.getInstance().getAppContext())){
            LogUtil.e("TGPATask", "please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }

        // A null map gets ERROR_DATA_INIT_INVALID, the same code as a missing app context, rather
        // than a parameter error.
        if (null == params){
            LogUtil.e("TGPATask", "extraData is null");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }

        // The host needs at least four characters, so "a.b" fails and "a.bc" passes; it is stored
        // before the later checks, so it stays in the field even if they fail.
        if((params.get("host") == null) || (!params.containsKey("host"))
                || (params.get("host").length() < 4)){
            LogUtil.e("TGPATask", "invalid host");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        } else{
            /**
             * set target host
             */
            this.host = params.get("host");
            try{
                // The default "1" is written back into the caller's map, which is rawData.param
                // when called from exceuteLocalTask and is later passed to
                // LocalTaskParam.generateJsonStr.
                if (!params.containsKey("count")){
                    /**
                     * set default count value
                     */
                    params.put("count", "1");
                }
                int c = Integer.parseInt(params.get("count"));
                // count must lie in 1..200 inclusive; a non-numeric value makes parseInt throw,
                // and the catch rejects it with the same code.
                if((c > 200) || (c < 1)){
                    LogUtil.e("TGPATask", "invalid count");
                    return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                }
                this.count = c;
            }catch(Exception e){
                LogUtil.e("TGPATask", "invalid count");
                return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            }

            try{
                if (!params.containsKey("size")){
                    /**
                     * set default size value
                     */
                    params.put("size", String.valueOf(16));
                }
                int c = Integer.parseInt(params.get("size"));
                // size must lie in 16..1472 inclusive.
                if( (c > 1472) || (c < 16)){
                    LogUtil.e("TGPATask", "invalid size");
                    return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                }
                this.size = c;
            }catch(Exception e){
                LogUtil.e("TGPATask", "invalid size");
                return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            }
            try{
                // timeout is optional: a missing key makes parseInt(null) throw, which is only
                // printed, and values outside 2..999 such as 1000 are ignored, leaving the
                // previous value (initially 1000).
                int t = Integer.parseInt(params.get("timeout"));
                if((t < 1000) && (t > 1)){
                    this.timeout = t;
                }
            }catch(Exception e){
                e.printStackTrace();
            }

            try{
                int itl = Integer.parseInt(params.get("interval"));
                // interval follows the same rule, accepting 2..1499 and otherwise keeping its
                // previous value (initially 10).
                if((itl < 1500) && (itl > 1)){
                    this.interval = itl;
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * Inner class, so it can read the outer settings; the resolver thread writes targetIp, and
     * resCode carries the outcome into the finally block.
     */
    private class AsyncTask implements Runnable {
        InetAddress targetIp;
        LocalTaskParam rawData;
        VmpCallback customCallback;
        String uuid;
        int resCode = ErrorCode.SUCCESS.getKey();
        AsyncTask(LocalTaskParam rawData, String uuid, VmpCallback customCallback){
            this.rawData = rawData;
            this.uuid = uuid;
            this.customCallback = customCallback;
        }
        @Override
        public void run() {
            JSONObject localTaskApiJson = new JSONObject();
            JSONObject dataJson = new JSONObject();
            JSONObject reportJson = new JSONObject();
            String msg = "";
            long executeStartTime = System.currentTimeMillis();

            try{
                TransceiverManager.getInstance().refreshNetworkInfo();

                // The lookup runs on its own thread so that a slow resolution cannot hold this
                // worker past the wait below.
                Thread tDNS = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            targetIp = InetAddress.getByName(host);
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                });
                tDNS.start();
                // The wait is always the full two seconds, even when resolution finishes at once,
                // so every run that reaches this point takes at least that long.
                Thread.sleep(2000);

                /**
                 * parse failed
                 */
                if(tDNS.isAlive() || (null == targetIp)){
                    // Reached when the lookup is still running after two seconds or ended without
                    // an address; the return still goes through the finally block.
                    LogUtil.e("TGPATask", "parse host timeout or failed");
                    resCode = ErrorCode.ERROR_DATA_DNS_PARSE.getKey();
                    msg = "detect failed response:null";
                    return;
                }

                // The buffer is only sized by size and left zeroed; all ping arguments are the
                // values checkParam stored.
                byte bt[] = new byte[size];
                String resp = NativeManager.getInstance().ping(targetIp.getHostAddress(), bt, count, interval, timeout);

                /**
                 * null response
                 */
                if(null == resp){
                    LogUtil.e("TGPATask", "detect failed response:null");
                    resCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
                    msg = "detect failed response:null";
                    return;
                }

                /**
                 *  calc the detect result, such as max/min/average/package loss
                 */
                String []results = resp.split(";");
                // The reply is split on semicolons, and empty entries or "-1.000" count as lost
                // probes. For "12.5;-1.000;10.0;" with count 3, this gives 2 valid replies, min
                // 10.0, max 12.5, avg 11.25 and loss (1*100)/3 = 33.
                float max = 0;
                float min = 0;
                float total = 0;
                int validRespCount = 0;
                for(String rtt : results){
                    if((rtt.length() < 1) || (rtt.compareToIgnoreCase("-1.000") == 0)){
                        continue;
                    }

                    // A non-numeric entry throws here, which turns the whole run into
                    // ERROR_TASK_FAIL_UNKNOWN.
                    float tmp = Float.parseFloat(rtt);
                    validRespCount++;
                    // min uses 0 as "not yet set", so a reply of exactly 0 is replaced by the next
                    // positive RTT.
                    if((min > tmp) || (min == 0)){
                        min = tmp;
                    }

                    if(max < tmp){
                        max = tmp;
                    }
                    total += tmp;
                }

                float avg = 0;
                // With no valid replies, min, max and avg all stay 0 and the loss is 100.
                if(validRespCount != 0){
                    avg = total/validRespCount;
                }
                int pkgLoss = 0;
                // Integer division truncates the loss, which is reported as a float such as
                // "33.0"; count is at least 1 after checkParam succeeds.
                if(count != 0){
                    pkgLoss = ((count-validRespCount)*100)/count;
                }

                dataJson.put("ip", targetIp.getHostAddress());
                // raw_info is the reply with semicolons turned into spaces and the ends trimmed,
                // e.g. "12.5 -1.000 10.0".
                String newResp = resp.replaceAll(";", " ");
                newResp = newResp.trim();
                dataJson.put("raw_info", newResp);
                dataJson.put("min_rtt", String.valueOf(min));
                dataJson.put("max_rtt", String.valueOf(max));
                dataJson.put("avg_rtt", String.valueOf(avg));
                dataJson.put("pkg_loss_rate", String.valueOf((float) pkgLoss));
                // send_pkg is the requested count, not a figure returned by the native call.
                dataJson.put("send_pkg", String.valueOf(count));
                dataJson.put("rece_pkg", String.valueOf(validRespCount));
                LogUtil.i("TGPATask", String.format("remote server response:%s", resp));
            }
            catch (Exception e){
                resCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
                msg = e.toString();
                LogUtil.e("TGPATask", String.format("Exceptin:%s\n", e.toString()));
            }
            finally {
                try{
                    // Results go out as in CustomPipe: a nested localTaskApi object to the
                    // optional callback, then a flat report whose elapsed time includes the DNS
                    // wait.
                    localTaskApiJson.put("code", resCode);
                    localTaskApiJson.put("msg", msg);
                    String tmpOriData = LocalTaskParam.generateJsonStr(rawData);
                    localTaskApiJson.put("param", tmpOriData);
                    localTaskApiJson.put("data", dataJson);
                    localTaskApiJson.put("cmd", rawData.cmd);

                    reportJson.put("localTaskApi", localTaskApiJson);
                    if (null != customCallback){
                        customCallback.notifySystemInfo(reportJson.toString());
                    }
                    long executeTime = System.currentTimeMillis()-executeStartTime;

                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("type", rawData.type);
                    params.put("cmd", rawData.cmd);
                    params.put("name", rawData.name);
                    params.put("param", tmpOriData);//tmpOriData
                    params.put("taskUuid", uuid);//uuid
                    params.put("invokeCode", "");//invoke error code
                    params.put("executeCode", String.valueOf(resCode));//execute error code
                    params.put("executeTime", String.valueOf(executeTime));//execute time cost
                    params.put("executeResult", dataJson.toString());
                    ReportBase.report("localTaskApi", params);
                }catch(Exception e){
                    // Errors while reporting are only logged, so the callback or the report can be
                    // skipped silently.
                    LogUtil.e("TGPATask", String.format("Exceptin:%s", e.toString()));
                    e.printStackTrace();
                }
            }
        }
    }
}
