/*
 * Writes debug lines under the tag HttpDns through one shared AndroidLogNode, passing no
 * throwable.
 */
package com.tencent.gcloud.httpdns.base.log;

import android.util.Log;

public final class DnsLog {
    private static final String TAG = "HttpDns";

    private static final ILogNode LOG_NODE = new AndroidLogNode();

    public static void d(String msg) {
        LOG_NODE.println(Log.DEBUG, TAG, msg, null);
    }
}
