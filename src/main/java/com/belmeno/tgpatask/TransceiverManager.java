package com.belmeno.tgpatask;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.belmeno.mgpa.report.impl.mgpa.MGPAReporter;
import com.belmeno.tgpatask.transceivertool.command.TNetCommandTask;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.constant.TaskStatus;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's core: the app context, the settings the game gives init, and the device's network
 * information.
 */
public class TransceiverManager {
    private static final TransceiverManager INSTANCE = new TransceiverManager();

    /** "WIFI", "2G" to "5G", or "" without a network; refreshNetworkInfo fills it. */
    public volatile String netaccesstype = "";
    public volatile String localIp4 = "";
    /** Hears the QoS results. */
    public VmpCallback signalPipeCallback;

    private Context appContext;
    private BaseConfig baseConfig;
    private ControlConfig controlConfig;
    private final LinkedList<TNetCommandTask> taskList = new LinkedList<>();
    private final ExecutorService taskRunner = Executors.newSingleThreadExecutor();

    public static TransceiverManager getInstance() {
        return INSTANCE;
    }

    /**
     * Takes the app context and the settings; the tasks refuse to run before it. Reports go to
     * the report host.
     */
    public void init(Context context, BaseConfig baseConfig, ControlConfig controlConfig) {
        this.baseConfig = baseConfig;
        this.controlConfig = controlConfig;
        MGPAReporter.init(baseConfig.reportHost);
        appContext = context.getApplicationContext();
    }

    public Context getAppContext() {
        return appContext;
    }

    public BaseConfig getBaseConfig() {
        return baseConfig;
    }

    public ControlConfig getControlConfig() {
        return controlConfig;
    }

    public void refreshNetworkInfo() {
        ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            netaccesstype = "";
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            netaccesstype = "WIFI";
        } else {
            netaccesstype = mobileGeneration(info.getSubtype());
        }
        localIp4 = "";
        try {
            for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(face.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        localIp4 = address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            localIp4 = "";
        }
    }

    /**
     * Queues the task at index (-1: at the end); one task at a time, off the caller's thread, is
     * checked, run with fresh network information and its result map reported.
     */
    public void addTaskList(int index, TNetCommandTask task) {
        synchronized (taskList) {
            if (index < 0 || index > taskList.size()) {
                taskList.add(task);
            } else {
                taskList.add(index, task);
            }
        }
        taskRunner.execute(new Runnable() {
            @Override
            public void run() {
                TNetCommandTask next;
                synchronized (taskList) {
                    next = taskList.poll();
                }
                if (next.checkParamValid()) {
                    refreshNetworkInfo();
                    next.executeTask();
                } else {
                    next.status = TaskStatus.FAILED.getKey();
                    next.errorCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                    next.result.put("event_code", String.valueOf(next.errorCode));
                }
                ReportBase.report(next.name, next.result);
            }
        });
    }

    private static String mobileGeneration(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "3G";
        }
    }

    /** Where the SDK's requests and reports go. */
    public static class BaseConfig {
        private final String host;
        private final String reportHost;

        /**
         * @param host       host[:port] of the TGPA server
         * @param reportHost base URL of the report server
         */
        public BaseConfig(String host, String reportHost) {
            this.host = host;
            this.reportHost = reportHost;
        }

        public String getHost() {
            return host;
        }
    }

    /** Which functions the game has switched on. */
    public static class ControlConfig {
        private final ArrayList<String> releaseTaskFuncList;
        private final boolean localTaskShowToast;
        private final boolean qosAvailable;
        private final QosConfig qosConfig;

        public ControlConfig(ArrayList<String> releaseTaskFuncList, boolean localTaskShowToast, boolean qosAvailable,
                             QosConfig qosConfig) {
            this.releaseTaskFuncList = releaseTaskFuncList;
            this.localTaskShowToast = localTaskShowToast;
            this.qosAvailable = qosAvailable;
            this.qosConfig = qosConfig;
        }

        /** The command task types the game lets run. */
        public ArrayList<String> getReleaseTaskFuncList() {
            return releaseTaskFuncList;
        }

        public boolean getLocalTaskShowToastAvailable() {
            return localTaskShowToast;
        }

        public boolean getQosAvailable() {
            return qosAvailable;
        }

        public QosConfig getQosConfig() {
            return qosConfig;
        }
    }

    /** How QoS acceleration is asked for. */
    public static class QosConfig {
        private final String securityTokenUrl;
        private final String qosType;
        private final boolean detect;
        private final int detectFreq;
        private final int detectDuration;
        private final int detectTimeout;

        /**
         * @param qosType        "qCloud", "ctcc4G" or "cmcc4G"
         * @param detect         whether the ip is probed before acceleration
         * @param detectFreq     ms between probes
         * @param detectDuration ms of probing
         * @param detectTimeout  ms a probe waits
         */
        public QosConfig(String securityTokenUrl, String qosType, boolean detect, int detectFreq, int detectDuration,
                         int detectTimeout) {
            this.securityTokenUrl = securityTokenUrl;
            this.qosType = qosType;
            this.detect = detect;
            this.detectFreq = detectFreq;
            this.detectDuration = detectDuration;
            this.detectTimeout = detectTimeout;
        }

        public String getSecurityTokenUrl() {
            return securityTokenUrl;
        }

        public String getQosType() {
            return qosType;
        }

        public boolean isDetect() {
            return detect;
        }

        public int getDetectFreq() {
            return detectFreq;
        }

        public int getDetectDuration() {
            return detectDuration;
        }

        public int getDetectTimeout() {
            return detectTimeout;
        }
    }
}
