/*
 * Sends a named event with string extras through ReportBridge using a token: get a token for the
 * kind and name, add each extra to it, then report and recycle it. It returns false for an empty
 * name, null extras, a zero token or any failed add.
 */
package com.tencent.gcloud.httpdns.report;

import android.text.TextUtils;

import com.tencent.gcloud.httpdns.base.log.DnsLog;

import java.util.Map;

public final class GCloudCoreReporter {
    public static boolean reportEvent(int reportKind, String eventName, Map<String, String> extras) {
        DnsLog.d("GCloudCoreReporter.reportEvent(" + eventName + ")");
        if (TextUtils.isEmpty(eventName) || null == extras) {
            return false;
        }

        long token = ReportBridge.getEventToken(reportKind, eventName);
        DnsLog.d("token: " + token);
        if (0L == token) {
            return false;
        }

        for (Map.Entry<String, String> entry : extras.entrySet()) {
            // A failed add recycles the token at once, so the remaining extras are never added and
            // nothing is reported.
            if (!ReportBridge.add(token, entry.getKey(), entry.getValue())) {
                ReportBridge.recycleEventToken(token);
                return false;
            }
        }

        // & does not short-circuit, so the token is recycled whether or not report succeeded.
        return ReportBridge.report(token) & ReportBridge.recycleEventToken(token);
    }
}
