/*
 * Keeps the device's carrier QoS acceleration state and drives its lifecycle against the
 * enq/startQos, enq/queryQos and enq/stopQos endpoints on the configured host. startQosApp and
 * stopQosApp check their input synchronously, return a code at once, and finish the work on a new
 * thread that reports the outcome through signalPipeCallback. Granted accelerations enter
 * ipQoSInfoMap through addQosInfo. Each change to that map is followed by rsyncQosRecord, which
 * rewrites the local record file, and clearHistoryQos reads that file back to cancel accelerations
 * still running from an earlier run. Until refreshSecurityToken succeeds, the token is empty and
 * the nonce and mdatetime are null.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.cpp.NativeManager;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.json.QosStrategyReq;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.DateUtil;
import com.belmeno.tgpatask.transceivertool.util.FileUtil;
import com.belmeno.tgpatask.transceivertool.util.HttpUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton holding the device's QoS acceleration state: per-ip records mirrored to a local file,
 * the last event tag and the uuids, the security token, and the ping monitors. The worker threads
 * started below also reach its maps: the records are a ConcurrentHashMap, and the monitors are
 * only touched while holding this service's lock.
 */
public class QosService {
    // 安全密匙
    private String securityToken = "";
    // 随机数
    private String nonce;
    // 密匙刷新时间
    private String mdatetime;
    // 承载IP对应有设置过的qosId
    private HashMap<String,String> qosEventIdMap = new HashMap<>();
    // 承载设置过的qosTag
    private String qosEventTag = "";
    // 承载已加速的ip信息
    private Map<String,JSONObject> ipQoSInfoMap = new ConcurrentHashMap<>();
    /**
     * Each ip has at most one monitor here. A new start for the same ip stops the old monitor
     * first, and cancelQosAll stops all monitors and empties the map.
     */
    private HashMap<String,PingMonitor> ipPingMonitorInfoMap = new HashMap<>();

    /**
     * Returns the uuid from the last accepted startQosApp response for this ip. Returns null if
     * none was stored, or if cancelQosAll or clearHistoryQos has since replaced the map.
     */
    public String getQosEventId(String ip)
    {
        return qosEventIdMap.get(ip);
    }

    public String getQosEventTag()
    {
        return this.qosEventTag;
    }

    /**
     * Called from startQosApp's worker with the requested ip and the server's uuid. A later call
     * for the same ip overwrites the earlier uuid.
     */
    public void setQosEventId(String ip,String eventId)
    {
        qosEventIdMap.put(ip,eventId);
    }

    public void setQosEventTag(String qosEventTag)
    {
        this.qosEventTag = qosEventTag;
    }

    /**
     * Empty until refreshSecurityToken stores the result field of a token response.
     */
    public String getSecurityToken()
    {
        return this.securityToken;
    }

    /**
     * Holder idiom: INSTANCE is built when this nested class is first initialized, which happens
     * on the first getInstance call. The JVM initializes a class only once, so every caller shares
     * the same service.
     */
    private static class QosServiceInstance {
        private static final QosService INSTANCE = new QosService();
    }

    public static QosService getInstance() {
        return QosServiceInstance.INSTANCE;
    }

    //清理本地历史记录数据
    public void clearHistoryQos()
    {
        // Uses the same path rsyncQosRecord writes to, so this reads back the
        // {"qos":{"record":[...]}} layout produced there.
        String qos_record = String.format("%s/%s",FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext()), ConfigConsts.QOSLOCALFILE);
        if (FileUtil.checkFileExsits(qos_record)) {
            LogUtil.i("TGPATask","try to init qos record by file");
            try {
                String recordStr = FileUtil.getStringFromFile(qos_record);
                JSONObject jsonObject = new JSONObject(recordStr);
                jsonObject = jsonObject.getJSONObject("qos");
                JSONArray record = jsonObject.getJSONArray("record");

                // Record end times are Unix seconds, so the current time is converted to seconds
                // before comparing.
                Long currentTime = System.currentTimeMillis()/1000;
                for (int i=0;i <record.length();i++) {
                    // Read outside the inner try. A record without endTimeStamp throws to the
                    // outer catch and ends the whole loop, while a missing correlationId or
                    // qosType only skips that one record.
                    long endTimeStamp = record.getJSONObject(i).getLong("endTimeStamp");
                    try {
                        String correlationId = record.getJSONObject(i).getString("correlationId");
                        String qosType = record.getJSONObject(i).getString("qosType");
                        // 时效仍在范围内且correlationId和qosType合法，则发起取消加速请求
                        if (endTimeStamp > currentTime && !correlationId.equals("") && !qosType.equals("")) {
                            // Example: endTimeStamp 1700 against currentTime 1600 reaches this
                            // cancel, while 1500 counts as already expired and gets no request.
                            // The returned code is only logged.
                            String delCode = cancelQosByCorrelationId(correlationId,qosType);
                            LogUtil.i("TGPATask",String.format("[qos delete]%s %s %s","ip:"+record.getJSONObject(i).getString("ip"),correlationId,delCode));
                        }
                    } catch (Exception e) {
                        LogUtil.e("TGPATask","ip:"+record.getJSONObject(i).getString("ip")+",error:"+e.toString());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e("TGPATask",e.toString());
            } finally {
                try {
                    // Runs whether or not parsing succeeded, so the file ends as "{}". The next
                    // call finds no qos key, throws in the outer try, and just writes "{}" again.
                    // ipQoSInfoMap and the ping monitors are not touched here.
                    FileUtil.saveFile(qos_record, "{}");
                    qosEventIdMap = new HashMap<>();
                    qosEventTag = "";
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e("TGPATask",e.toString());
                }
            }
        }
    }

    // 检查ip是否已经在加速中
    public boolean isQosByIp(String ip)
    {
        if (ipQoSInfoMap.containsKey(ip)){
            try {
                // endTimeStamp is in seconds, hence the *1000. A record ending at 1700 s is active
                // while the clock reads below 1,700,000 ms.
                long endTimeStamp = ipQoSInfoMap.get(ip).getLong("endTimeStamp");
                if (System.currentTimeMillis() < endTimeStamp*1000)
                {
                    return true;
                }
            } catch (Exception e)
            {
                // A record without a readable endTimeStamp counts as not accelerated.
                LogUtil.e("TGPATask",e.toString());
                return false;
            }
        }else {
            return false;
        }
        // Reached when a record exists but its end time has passed.
        return false;
    }

    // 检查多个ip是否有加速中的情况
    public boolean isQosByDevice() {
        // Returns true at the first ip whose record has not expired. The first record that lacks
        // endTimeStamp ends the scan with false, even if later ips are still active.
        Iterator iter = ipQoSInfoMap.keySet().iterator();
        while (iter.hasNext()) {
            String ip = (String)iter.next();
            try {
                long endTimeStamp = ipQoSInfoMap.get(ip).getLong("endTimeStamp");
                if (System.currentTimeMillis() < endTimeStamp*1000)
                {
                    return true;
                }
            } catch (Exception e)
            {
                LogUtil.e("TGPATask",e.toString());
                return false;
            }
        }
        return false;
    }

    //校验并刷新securityToken
    public boolean refreshSecurityToken() {
        // Payload for the qosApiMonitor report. costTime covers only the blocking HTTP GET.
        HashMap<String,String> qosApiMonitorData = new HashMap<String,String>();
        qosApiMonitorData.put("function","qos189gettoken");
        qosApiMonitorData.put("method","GET");

        long qosApiStartTime = System.currentTimeMillis();
        String securityTokenUrl = TransceiverManager.getInstance().getControlConfig().getQosConfig().getSecurityTokenUrl();
        HttpUtil httpUtil = new HttpUtil();
        // Uses 3-second connect and read limits, shorter than the 10 seconds used for the enq
        // endpoints.
        httpUtil.setmConnectTimeout(3000);
        httpUtil.setmReadTimeout(3000);
        String response = httpUtil.get(securityTokenUrl);
        qosApiMonitorData.put("costTime",String.valueOf(System.currentTimeMillis()-qosApiStartTime));

        // A null response counts as failure. The report is still sent, with an empty code and
        // message, before returning false.
        if (response == null) {
            LogUtil.e("TGPATask","response is null");
            qosApiMonitorData.put("respMsg","");
            qosApiMonitorData.put("respCode","");
            ReportBase.report("qosApiMonitor",qosApiMonitorData);
            return false;
        } else {
            // 响应中含有token，不写入日志
            LogUtil.i("TGPATask","response is received");
        }
        // respCode is fixed at "200" for any non-null response. A non-null body is the only
        // success signal checked here. The body holds the token, so respMsg stays empty.
        qosApiMonitorData.put("respCode","200");
        qosApiMonitorData.put("respMsg","");
        ReportBase.report("qosApiMonitor",qosApiMonitorData);
        try {
            // Only the result field is used. A body that is not JSON, or that lacks result,
            // returns false and leaves the previous token, nonce and mdatetime unchanged.
            JSONObject responseJson = new JSONObject(response);
            if (responseJson.has("result")) {
                securityToken = responseJson.getString("result");
                // The nonce is a random UUID with its dashes removed, upper-cased to 32 hex
                // characters. It is regenerated with each new token, so token, nonce and mdatetime
                // change together.
                nonce = UUID.randomUUID().toString().replace("-", "").toUpperCase();
                // Records when the token was refreshed, formatted by DateUtil with a literal T
                // separator and Z suffix.
                mdatetime = DateUtil.getCurrentTime("yyyy-MM-dd'T'HH:mm:ss'Z'");
                return true;
            } else {
                return false;
            }
        } catch (Exception e)
        {
            LogUtil.e("TGPATask",e.toString());
        }
        return false;
    }

    // 查询correlationId对应的加速是否生效
    private boolean queryQosByCorrelationId(String correlationId,String qosType) {
        // The single id is wrapped in a list so the body uses the same instanceId array shape as
        // the stop request.
        ArrayList<String> correlationIdList = new ArrayList<>();
        correlationIdList.add(correlationId);
        String checkUrl = String.format("https://%s/%s",TransceiverManager.getInstance().getBaseConfig().getHost(), "enq/queryQos");
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.setmConnectTimeout(10000);
        httpUtil.setmReadTimeout(10000);

        JSONObject qosResult = new JSONObject();
        try {
            JSONArray checkEnqeueIdArrays = new JSONArray();
            for (String id:correlationIdList)
            {
                checkEnqeueIdArrays.put(id);
            }
            qosResult.put("instanceId",checkEnqeueIdArrays);
            qosResult.put("qosType",qosType);
            // Body shape: {"instanceId":["<id>"],"qosType":"<type>"}.
            String response = httpUtil.post(checkUrl,qosResult.toString());
            if (response == null) {
                return false;
            } else {
                JSONObject responseJson = new JSONObject(response);
                // Returns true only when the server answers code 0 and its data maps this
                // correlationId to "success". Any other code, status string, missing key or
                // network failure gives false, and callers then skip the cancel.
                if (responseJson.getInt("code") == 0) {
                    JSONObject instance = responseJson.getJSONObject("data");
                    String code = instance.getString(correlationId);
                    if (code.equals("success")) {
                        return true;
                    }
                }
                return false;
            }
        } catch (Exception e) {
            LogUtil.e("TGPATask",String.format("correlationId=[%s]拆除异常, message=[%s]",correlationIdList.toString(),e.toString()));
            return false;
        }
    }

    // 取消所有加速并清除本地记录
    public synchronized void cancelQosAll()
    {
        // synchronized, so it cannot interleave with startQosApp's monitor thread, which locks the
        // same object before touching ipPingMonitorInfoMap. The uuid map and tag are reset first,
        // so they are cleared even when nothing is accelerated.
        qosEventTag = "";
        qosEventIdMap = new HashMap<>();
        // With no records and no monitors, the file is still rewritten, leaving an empty record
        // list.
        if (ipQoSInfoMap.size() <= 0 && ipPingMonitorInfoMap.size() <= 0) {
            rsyncQosRecord();
            return;
        }

        JSONObject cancelQoSResults = new JSONObject();
        // Records are cancelled one blocking request at a time. Results map each ip to the server
        // code, "-2" for a network or parse failure inside the cancel call, or "-3" when the local
        // record lacks correlationId or qosType.
        for (final Map.Entry<String, JSONObject> entry : ipQoSInfoMap.entrySet()) {
            JSONObject cancelResult = entry.getValue();
            try {
                String cancelCode = cancelQosByCorrelationId(cancelResult.getString("correlationId"),cancelResult.getString("qosType"));
                cancelQoSResults.put(entry.getKey(),cancelCode);
            } catch (JSONException e) {
                e.printStackTrace();
                try {
                    cancelQoSResults.put(entry.getKey(),"-3");
                } catch (JSONException er) {
                    er.printStackTrace();
                    LogUtil.e("TGPATask",e.toString());
                }
            }
        }
        //停止打点
        for (String ip : ipPingMonitorInfoMap.keySet())
        {
            // The monitor map is walked on its own, because an ip can have a monitor without a
            // record in ipQoSInfoMap, for example after clearQosByIp.
            if (ipPingMonitorInfoMap.get(ip) != null)
            {
                ipPingMonitorInfoMap.get(ip).stopMonitor();
            }
        }
        LogUtil.i("TGPATask","cancelQoSResult:"+cancelQoSResults.toString());
        // Both maps are emptied after the server calls whatever codes came back, and the file is
        // rewritten to match.
        ipQoSInfoMap.clear();
        ipPingMonitorInfoMap.clear();
        rsyncQosRecord();
    }

    // 根据单个correlationId拆除
    private String cancelQosByCorrelationId(String correlationId,String qosType)
    {
        // Single-id form of the call below. It returns the same code string.
        ArrayList<String> cancelEnqIds = new ArrayList<>();
        cancelEnqIds.add(correlationId);
        return cancelQosByCorrelationId(cancelEnqIds,qosType);
    }

    // 根据correlationId拆除
    private String cancelQosByCorrelationId(ArrayList<String> correlationId,String qosType)
    {
        // Returns the server's code field as a string, for example "0". Returns "-2" when the
        // response is null, is not JSON, lacks an int code, or the request body cannot be built.
        String checkUrl = String.format("https://%s/%s",TransceiverManager.getInstance().getBaseConfig().getHost(),"enq/stopQos");
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.setmConnectTimeout(10000);
        httpUtil.setmReadTimeout(10000);

        JSONObject qosResult = new JSONObject();
        try {
            JSONArray checkEnqeueIdArrays = new JSONArray();
            for (String id:correlationId)
            {
                checkEnqeueIdArrays.put(id);
            }
            qosResult.put("instanceId",checkEnqeueIdArrays);
            qosResult.put("qosType",qosType);
            String response = httpUtil.post(checkUrl,qosResult.toString());
            if (response == null) {
                return "-2";
            } else {
                JSONObject responseJson = new JSONObject(response);
                return String.valueOf((responseJson.getInt("code")));
            }
        } catch (Exception e) {
            LogUtil.e("TGPATask",String.format("correlationId=[%s]拆除异常, message=[%s]",correlationId.toString(),e.toString()));
            return "-2";
        }
    }

    /**
     * Set with each new token by refreshSecurityToken, and null before its first success.
     */
    public String getNonce()
    {
        return nonce;
    }

    /**
     * Time of the current token's refresh, and null before the first successful refresh.
     */
    public String getMdatetime()
    {
        return mdatetime;
    }

    //将加速回执写入本地
    private void rsyncQosRecord()
    {
        // Rebuilds the whole file from ipQoSInfoMap on each call instead of appending, so the file
        // mirrors the map as it stood at that moment.
        String qos_record = String.format("%s/%s",FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext()), ConfigConsts.QOSLOCALFILE);
        FileUtil.createFile(qos_record);
        if (!FileUtil.checkFileExsits(qos_record)) {
            FileUtil.createFile(qos_record);
        }
        try {
            LogUtil.i("TGPATask","try to init qos record by file");
            JSONObject root = new JSONObject();
            JSONObject record = new JSONObject();
            JSONArray recordList = new JSONArray();
            for (String ip : ipQoSInfoMap.keySet()) {
                JSONObject recordItem = new JSONObject();
                // Each item keeps the ip with the correlationId, qosType and endTimeStamp that
                // clearHistoryQos needs to cancel it later.
                recordItem.put("ip",ip);
                recordItem.put("correlationId",ipQoSInfoMap.get(ip).getString("correlationId"));
                recordItem.put("qosType",ipQoSInfoMap.get(ip).getString("qosType"));
                recordItem.put("endTimeStamp",ipQoSInfoMap.get(ip).getString("endTimeStamp"));
                recordList.put(recordItem);
            }
            record.put("record",recordList);
            root.put("qos",record);
            // Failures are logged and not rethrown, so callers cannot tell whether the write
            // happened.
            FileUtil.saveFile(qos_record,root.toString());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("TGPATask",e.toString());
        }
    }

    public int stopQosApp(LocalTaskParam param)
    {
        // Rejects a missing ip or one shorter than four characters. No address format check is
        // done here.
        if (param.param.get("ip") == null || param.param.get("ip").length() < 4) {
            LogUtil.e("TGPATask","invalid host");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        // When QoS is switched off in the control config, nothing is cancelled and the caller gets
        // ERROR_CONFIG_FUNC_CLOSE.
        boolean isQoSEnable = TransceiverManager.getInstance().getControlConfig().getQosAvailable();
        if (!isQoSEnable) {
            LogUtil.i("TGPATask","qosService功能无法开启，qos云控未开启");
            return ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
        }
        // Cancelling makes blocking HTTP calls, so it runs on a new thread. The caller gets
        // SUCCESS before any cancel completes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                QosService.getInstance().cancelQosAll();
                try {
                    // The result is delivered only when a callback is registered. No qosInfo
                    // report is made on this path.
                    if (TransceiverManager.getInstance().signalPipeCallback != null)
                    {
                        JSONObject localTaskApi = new JSONObject();
                        JSONObject data = new JSONObject();
                        // Read after cancelQosAll has emptied ipQoSInfoMap, so this is false
                        // unless another thread added a record in between.
                        data.put("qosState",QosService.getInstance().isQosByDevice());
                        // Start time, duration, tag and uuid are zero or blank because no
                        // acceleration remains.
                        data.put("qosStartUnixTimestamp",0);
                        data.put("qosDuration",0);
                        data.put("qosTag","");
                        data.put("qosUuid","");

                        // The code is always "0", since cancel failures are only logged inside
                        // cancelQosAll.
                        localTaskApi.put("code","0");
                        localTaskApi.put("msg","ok");
                        localTaskApi.put("param",LocalTaskParam.generateJsonStr(param));
                        localTaskApi.put("data",data);
                        localTaskApi.put("cmd",param.cmd);

                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("localTaskApi",localTaskApi);
                        TransceiverManager.getInstance().signalPipeCallback.notifySystemInfo(jsonObject.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.i("TGPATask",e.toString());
                }
            }
        }).start();
        return ErrorCode.SUCCESS.getKey();
    }

    // 本地记录加速信息，并带上安全时间,传入ips和加速时间
    public ArrayList<String> addQosInfo(HashMap<String,String> correlationIdHashMap,int qosDuration)
    {
        // Duration is in seconds and must be 1 to 3600. This matches the range startQosApp forces
        // on the server's qosDuration before calling here.
        if (correlationIdHashMap == null || correlationIdHashMap.size() < 1
             ||qosDuration < 1 || qosDuration >3600){
            LogUtil.e("TGPATask","check param failed");
            return null;
        }
        ArrayList<String> qosedIp = new ArrayList<>();

        for (String ip : correlationIdHashMap.keySet()) {
            long timeCursor = System.currentTimeMillis()/1000;
            // The end time is cut 30 s short. With now at 1000 s and qosDuration 600, the record
            // ends at 1570. A duration under 30 gives an end time already past, so isQosByIp
            // reports false at once.
            long qosEndTimeStamp=timeCursor + qosDuration-30;
            JSONObject qosInfoItem = new JSONObject();
            try {
                qosInfoItem.put("correlationId",correlationIdHashMap.get(ip));
                // qosType comes from the current control config, not the server response, and is
                // what later query and cancel requests send.
                qosInfoItem.put("qosType",TransceiverManager.getInstance().getControlConfig().getQosConfig().getQosType());
                qosInfoItem.put("endTimeStamp",qosEndTimeStamp);
                // put replaces any earlier record for the same ip.
                ipQoSInfoMap.put(ip,qosInfoItem);
                // Only ips whose JSON item was built are returned. A JSONException drops that ip
                // with only a stack trace.
                qosedIp.add(ip);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Saved once after the loop, not once per ip.
        rsyncQosRecord();
        return qosedIp;
    }

    public void clearQosByIp(String ip)
    {
        // Does nothing when the ip has no record. Otherwise it asks the server first and cancels
        // only if the server still reports success. It then drops the local record and rewrites
        // the file, even when the record's fields could not be read.
        if (ipQoSInfoMap.containsKey(ip)){
            try {
                //先向服务端查询加速状态
                boolean isCloudQos = queryQosByCorrelationId(ipQoSInfoMap.get(ip).getString("correlationId"),ipQoSInfoMap.get(ip).getString("qosType"));
                if (isCloudQos) {
                    //加速仍生效，就拆除
                    cancelQosByCorrelationId(ipQoSInfoMap.get(ip).getString("correlationId"),ipQoSInfoMap.get(ip).getString("qosType"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.e("TGPATask",String.format("clear ip history error:%s",e.toString()));
            }
            ipQoSInfoMap.remove(ip);
            rsyncQosRecord();
        }
    }

    // 申请对指定ip加速，结果通过signalPipeCallback回传并上报
    public int startQosApp(LocalTaskParam param)
    {
        // Same ip check as stopQosApp.
        if (param.param.get("ip") == null || param.param.get("ip").length() < 4) {
            LogUtil.e("TGPATask","startQosApp invalid host");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        // duration is optional. When absent, an empty string goes into QosStrategyReq.
        String qosIp = param.param.get("ip");
        String duration = "";
        if (param.param.containsKey("duration")) {
            duration = param.param.get("duration");
        }

        boolean isQoSEnable = TransceiverManager.getInstance().getControlConfig().getQosAvailable();
        if (!isQoSEnable) {
            LogUtil.i("TGPATask","startQosApp qosService功能无法开启，qos云控未开启");
            return ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
        }

        // These config checks run before any thread starts, so a failure returns synchronously
        // with no callback and no report.
        if (TransceiverManager.getInstance().getControlConfig().getQosConfig() == null) {
            LogUtil.i("TGPATask","startQosApp qosService功能无法开启，qos配置获取失败");
            return ErrorCode.ERROR_CONFIG_PARAM_INVALID.getKey();
        }

        if (TransceiverManager.getInstance().getControlConfig().getQosConfig().getQosType().equals("")) {
            LogUtil.i("TGPATask","startQosApp qosService功能无法开启，qosType为空");
            return ErrorCode.ERROR_CONFIG_PARAM_INVALID.getKey();
        }

        // duration is reassigned above, so it is not effectively final. The Runnable captures this
        // copy instead.
        final String finalDuration = duration;
        new Thread(new Runnable() {
            @Override
            public void run() {

                // returnCode and msg start as success and are overwritten on each failure path.
                // The finally block sends whatever they hold, so the early returns below still
                // produce a callback and a qosInfo report.
                String returnCode = ErrorCode.SUCCESS.getKeyStr();
                String msg = "";
                ArrayList<String> netData = new ArrayList<>();
                HashMap<String,String> qosApiMonitorData = new HashMap<String,String>();
                JSONObject localTaskApi = new JSONObject();
                JSONObject data = new JSONObject();
                try {
                    // Placeholder values. Tag and uuid are filled once the server answers code 0.
                    // State, start time and duration are filled only when addQosInfo records at
                    // least one ip.
                    data.put("qosState",QosService.getInstance().isQosByDevice());
                    data.put("qosStartUnixTimestamp",0);
                    data.put("qosDuration","");
                    data.put("qosTag","");
                    data.put("qosUuid","");

                    // Refreshes netaccesstype before the 4G/5G test reads it.
                    TransceiverManager.getInstance().refreshNetworkInfo();
                    // 4G或者5G网络才可以加速
                    if (!TransceiverManager.getInstance().netaccesstype.equals("4G") &&
                            !TransceiverManager.getInstance().netaccesstype.equals("5G")) {
                        msg = "startQosApp qosService功能无法开启，当前没有使用4G或者5G网络";
                        returnCode = ErrorCode.ERROR_NETENV_UNSUPPORT.getKeyStr();
                        qosApiMonitorData.put("eventcode",returnCode);
                        LogUtil.i("TGPATask","startQosApp qosService功能无法开启，当前没有使用4G或者5G网络");
                    } else {
                        String qosType = TransceiverManager.getInstance().getControlConfig().getQosConfig().getQosType();
                        // 云控策略的加速方式
                        switch (qosType) {
                            // qCloud refreshes the token but goes on even if that fails. ctcc4G
                            // requires the refresh to succeed. cmcc4G needs no token. Any other
                            // type ends with ERROR_NETENV_UNSUPPORT.
                            case "qCloud":
                                QosService.getInstance().refreshSecurityToken();
                                break;
                            case "ctcc4G":
                                if (QosService.getInstance().refreshSecurityToken()) {
                                    LogUtil.i("TGPATask","qosService功能开启，qosType:["+qosType+"], 当前正在使用电信4G网络");
                                } else {
                                    msg = "startQosApp qosService功能无法开启，当前没有使用电信4G网络，获取token失败";
                                    returnCode = ErrorCode.ERROR_NETENV_UNSUPPORT.getKeyStr();
                                    qosApiMonitorData.put("eventcode",returnCode);
                                    LogUtil.i("TGPATask","startQosApp qosService功能无法开启，当前没有使用电信4G网络，获取token失败");
                                    // Returning inside the try still runs the finally block, so
                                    // this failure reaches the callback and the report.
                                    return;
                                }
                                break;
                            case "cmcc4G":
                                LogUtil.i("TGPATask","startQosApp qosService功能开启，qosType:["+qosType + "]" );
                                break;
                            default:
                                msg = "startQosApp qosService功能无法开启，qosType:["+qosType + "] is incorrect";
                                returnCode = ErrorCode.ERROR_NETENV_UNSUPPORT.getKeyStr();
                                qosApiMonitorData.put("eventcode",returnCode);
                                LogUtil.i("TGPATask",msg);
                                return;
                        }
                        // 若该ip已有加速记录，先拆除旧的加速
                        if (ipQoSInfoMap.containsKey(qosIp)) {
                            try {
                                // Same query-then-cancel order as clearQosByIp, so an instance the
                                // server still holds for this ip is stopped before a new one is
                                // requested.
                                boolean isCloudQos = queryQosByCorrelationId(ipQoSInfoMap.get(qosIp).getString("correlationId"),ipQoSInfoMap.get(qosIp).getString("qosType"));
                                if (isCloudQos) {
                                    cancelQosByCorrelationId(ipQoSInfoMap.get(qosIp).getString("correlationId"),ipQoSInfoMap.get(qosIp).getString("qosType"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                LogUtil.e("TGPATask",String.format("startQosApp clear ip history error:%s",e.toString()));
                            }
                            // Removed and saved even if reading the old record failed.
                            ipQoSInfoMap.remove(qosIp);
                            rsyncQosRecord();
                        }

                        // 本地探测
                        if (TransceiverManager.getInstance().getControlConfig().getQosConfig().isDetect()
                                && TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectFreq() > 0
                                && TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectDuration() > 0
                        ) {
                            try {
                                // Probe count uses integer division of detect duration by detect
                                // frequency. 10000 / 1000 gives 10 pings, while 500 / 1000 gives 0
                                // and skips probing.
                                int detectTotal = TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectDuration() / TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectFreq();
                                if (detectTotal > 0) {
                                    //本地下发报文
                                    netData.add(NativeManager.getInstance().ping(qosIp,"123456789012345678".getBytes(),detectTotal,
                                            TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectFreq(),
                                            TransceiverManager.getInstance().getControlConfig().getQosConfig().getDetectTimeout()
                                    ));
                                }
                            } catch (Exception e) {
                                // Probe failures are only logged. netData stays empty and the
                                // start request is still sent.
                                e.printStackTrace();
                                LogUtil.e("TGPATask",String.format("startQosApp prepare netData error:%s",e.toString()));
                            }
                        }
                        // ips
                        ArrayList<String> ips = new ArrayList<>();
                        // Only the requested ip is sent. The server's qosIpInstanceMap decides
                        // which ips actually get recorded.
                        ips.add(qosIp);

                        // 上传探测数据至服务端，进行交互并申请加速
                        qosApiMonitorData.put("netaccesstype","");
                        // netaccesstype defaults to an empty string in the report when it is null.
                        if (TransceiverManager.getInstance().netaccesstype != null) {
                            qosApiMonitorData.put("netaccesstype",TransceiverManager.getInstance().netaccesstype);
                        }
                        qosApiMonitorData.put("ip",ips.toString());
                        qosApiMonitorData.put("netData",netData.toString());
                        qosApiMonitorData.put("dbm","");
                        qosApiMonitorData.put("cid","");
                        // 测速结果、外部IP信息传给服务端去交互
                        ArrayList<String> durations = new ArrayList<>();
                        durations.add(finalDuration);
                        // ips, netData and durations are one-element lists, except netData, which
                        // is empty when detection is off, gave a zero count, or failed.
                        QosStrategyReq qosStrategy = new QosStrategyReq(ips,netData,durations);
                        String checkUrl = String.format("https://%s/%s", TransceiverManager.getInstance().getBaseConfig().getHost(),"enq/startQos");
                        HttpUtil httpUtil = new HttpUtil();
                        httpUtil.setmConnectTimeout(10000);
                        httpUtil.setmReadTimeout(10000);
                        // Blocking POST on this worker thread with 10-second connect and read
                        // limits.
                        String response = httpUtil.post(checkUrl,qosStrategy.generatePostParam());
                        if (response == null) {
                            msg = "startQosApp enq qos server response is null";
                            returnCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKeyStr();
                            qosApiMonitorData.put("eventcode",returnCode);
                            LogUtil.e("TGPATask",msg);
                            return;
                        } else {
                            String tag = "";
                            String uuid = "";
                            int waitTime = 0;
                            int qosTime = 0;
                            int pingDelay = 0;
                            // These defaults survive when the server answers code 0 without data,
                            // so no record is added and no monitor starts.
                            boolean isOpenPingMonitor = false;

                            LogUtil.i("TGPATask","startQosApp enq qos server response is " + response);
                            ArrayList<String> referIps = new ArrayList<>();
                            HashMap<String,String> qosIpInstanceMap = new HashMap<>();
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // A non-zero code or no code is the server refusing the
                                // acceleration, reported as ERROR_HTTP_RESP_ERROR. Code 0 without
                                // data keeps the defaults: empty uuid and tag, qosTime 0, and skips
                                // addQosInfo.
                                if (jsonObject.has("code") && jsonObject.getInt("code") == 0) {
                                    if (jsonObject.has("data")) {
                                        uuid = jsonObject.getJSONObject("data").getString("uuid");
                                        tag = jsonObject.getJSONObject("data").getString("tag");
                                        // monitorDuration and monitorFreq become the ping
                                        // monitor's wait time and delay. qosDuration becomes the
                                        // local record length.
                                        waitTime = jsonObject.getJSONObject("data").getInt("monitorDuration");
                                        qosTime = jsonObject.getJSONObject("data").getInt("qosDuration");
                                        pingDelay = jsonObject.getJSONObject("data").getInt("monitorFreq");
                                        isOpenPingMonitor = jsonObject.getJSONObject("data").getBoolean("isOpenPingMonitor");
                                        // Out-of-range values are replaced, not clamped to the
                                        // nearest bound. qosTime 0 or 7200 both become 3600, and
                                        // pingDelay 3 or 2500 both become 1000.
                                        if (qosTime > 3600 || qosTime < 1) {
                                            qosTime = 3600;
                                        }
                                        if (waitTime > 3600 || waitTime < 1) {
                                            waitTime = 3600;
                                        }
                                        if (pingDelay > 2000 || pingDelay < 5) {
                                            pingDelay = 1000;
                                        }
                                        // 服务端下发的参考ip
                                        JSONArray referIp = jsonObject.getJSONObject("data").getJSONArray("referIp");
                                        // The IPv4 reference ips are only copied into the report.
                                        // Nothing accelerates them here.
                                        for (int i=0;i<referIp.length();i++) {
                                            String ip = referIp.getString(i);
                                            // v6的ip不做加速
                                            if (NetUtil.isIPv4(ip)) {
                                                referIps.add(ip);
                                            }
                                        }
                                        // 加速ip与instanceId的对应关系
                                        JSONObject referIpInstance = jsonObject.getJSONObject("data").getJSONObject("qosIpInstanceIdMap");
                                        // Keys are ips and values are instance ids. This map is
                                        // what addQosInfo stores as correlationIds, and an entry
                                        // that fails to read is skipped with a log line.
                                        Iterator<String> instance_keys = referIpInstance.keys();
                                        while (instance_keys.hasNext()) {
                                            String instance = instance_keys.next();
                                            try {
                                                qosIpInstanceMap.put(instance,referIpInstance.getString(instance));
                                            } catch (JSONException e) {
                                                LogUtil.e("TGPATask",String.format("startQosApp parse qosIpInstanceMap failed:%s",e.toString()));
                                            }
                                        }
                                    }
                                } else {
                                    msg = "startQosApp enq qos server refused the acceleration";
                                    returnCode = ErrorCode.ERROR_HTTP_RESP_ERROR.getKeyStr();
                                    qosApiMonitorData.put("eventcode",returnCode);
                                    LogUtil.i("TGPATask",msg);
                                    return;
                                }
                            } catch (JSONException e) {
                                // Any missing or mistyped field inside data, such as no referIp
                                // array, lands here as ERROR_HTTP_RESP_INVALID.
                                e.printStackTrace();
                                msg = String.format("startQosApp parse qos server response failed:%s",e.toString());
                                returnCode = ErrorCode.ERROR_HTTP_RESP_INVALID.getKeyStr();
                                qosApiMonitorData.put("eventcode",returnCode);
                                LogUtil.i("TGPATask",msg);
                                return;
                            }
                            qosApiMonitorData.put("qosUuid",uuid);
                            // uuid and tag are stored even when empty, which happens when code 0
                            // came without data.
                            QosService.getInstance().setQosEventId(qosIp,uuid);
                            QosService.getInstance().setQosEventTag(tag);
                            // qosIp in the report lists the server's instance-map keys, which may
                            // differ from the requested ip.
                            qosApiMonitorData.put("qosIp",qosIpInstanceMap.keySet().toString());
                            qosApiMonitorData.put("qosDuration",String.valueOf(qosTime));
                            qosApiMonitorData.put("qosReferIp",referIps.toString());
                            qosApiMonitorData.put("qosTag",tag);
                            try {
                                data.put("qosTag",tag);
                                data.put("qosUuid",uuid);
                                // addQosInfo is skipped when the server granted no ips. qosTime is
                                // forced into 1..3600 whenever data was present, and stays 0 only
                                // when data was absent.
                                if (qosIpInstanceMap.size() > 0 && qosTime >0 ) {
                                    ArrayList<String> qosedIp = QosService.getInstance().addQosInfo(qosIpInstanceMap,qosTime);
                                    if (qosedIp != null) {
                                        qosApiMonitorData.put("qosRes",qosedIp.toString());
                                    }
                                    if (qosedIp != null && qosedIp.size() >= 1) {
                                        data.put("qosState",QosService.getInstance().isQosByDevice());
                                        data.put("qosStartUnixTimestamp",System.currentTimeMillis() / 1000);
                                        data.put("qosDuration",qosTime);
                                        if (qosedIp.size() == 1) {
                                            String ip = qosedIp.get(0);
                                            // Only logs. A single recorded ip that differs from
                                            // the request changes nothing.
                                            if (ip.compareToIgnoreCase(qosIp) == 0) {
                                                LogUtil.i("TGPATask","startQosApp qosed ip has been monitored");
                                            }
                                        }
                                    } else {
                                        LogUtil.i("TGPATask","startQosApp none ip has been qos");
                                    }
                                }
                                // 打点
                                if (isOpenPingMonitor) {
                                    // The monitor starts on yet another thread, which holds the
                                    // service lock while it replaces the monitor. This keeps it
                                    // from interleaving with cancelQosAll or with another start
                                    // for the same ip.
                                    final int finalPingDelay = pingDelay;
                                    final int finalWaitTime = waitTime;
                                    Runnable r = new Runnable() {
                                        public void run() {
                                            try {
                                                synchronized (QosService.this) {
                                                    if (QosService.this.ipPingMonitorInfoMap.containsKey(qosIp) &&
                                                            QosService.this.ipPingMonitorInfoMap.get(qosIp) != null) {
                                                        // 若是已有同ip的请求，则停止后再重开
                                                        QosService.this.ipPingMonitorInfoMap.get(qosIp).stopMonitor();
                                                        LogUtil.i("TGPATask","startQosApp ip:"+qosIp+",stop old pingMonitor");
                                                    }
                                                    // startMonitor gets waitTime from monitorDuration
                                                    // and pingDelay from monitorFreq, after the range
                                                    // fixes above.
                                                    PingMonitor pingMonitor = new PingMonitor();
                                                    pingMonitor.startMonitor(qosIp, finalWaitTime, finalPingDelay,
                                                            "", null
                                                    );
                                                    // Stored after starting, replacing any monitor just
                                                    // stopped for this ip.
                                                    QosService.this.ipPingMonitorInfoMap.put(qosIp,pingMonitor);
                                                    LogUtil.i("TGPATask","startQosApp ip:"+qosIp+",create new pingMonitor");
                                                }
                                            } catch (Exception e) {
                                                LogUtil.e("TGPATask","startQosApp ip:"+qosIp+",start local pingMonitor error: "+e.toString());
                                            }
                                        }
                                    };
                                    new Thread(r).start();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                LogUtil.i("TGPATask","startQosApp " + e.toString());
                            }

                            // Also reached when local recording threw.
                            returnCode = ErrorCode.SUCCESS.getKeyStr();
                            msg = "startQosApp ok";
                            qosApiMonitorData.put("eventcode",returnCode);
                            LogUtil.i("TGPATask",msg);
                        }
                    }
                }
                catch (Exception e) {
                    // Any exception not caught above is reported as ERROR_PARAM_TASK_INVALID,
                    // whatever its cause.
                    msg = String.format("startQosApp start qos error:%s",e.toString());
                    returnCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKeyStr();
                    qosApiMonitorData.put("eventcode",returnCode);
                    LogUtil.i("TGPATask",msg);
                } finally {
                    try {
                        // Runs on every exit from the worker, including the early returns. Each
                        // request gets one callback when one is registered, and always one qosInfo
                        // report.
                        localTaskApi.put("code",returnCode);
                        localTaskApi.put("msg",msg);
                        localTaskApi.put("param",LocalTaskParam.generateJsonStr(param));
                        localTaskApi.put("data",data);
                        localTaskApi.put("cmd",param.cmd);

                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("localTaskApi",localTaskApi);
                        if (TransceiverManager.getInstance().signalPipeCallback != null) {
                            LogUtil.i("TGPATask","startQosApp enter TransceiverManager.getInstance().signalPipeCallback is not null");
                            TransceiverManager.getInstance().signalPipeCallback.notifySystemInfo(jsonObject.toString());
                        } else {
                            LogUtil.i("TGPATask","startQosApp check TransceiverManager.getInstance().signalPipeCallback is null");
                        }
                        // 打点
                        ReportBase.report("qosInfo",qosApiMonitorData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.i("TGPATask",String.format("startQosApp Exceptin:%s",e.toString()));
                    }
                }
            }
        }).start();
        // Returned before the worker runs. The real outcome arrives only through
        // signalPipeCallback and the qosInfo report.
        return ErrorCode.SUCCESS.getKey();
    }
}
