/*
 * Tests event reporting through the report bridge. Extra fields are passed to the bridge under a
 * token, and once the report is done that token no longer accepts fields. An empty event name or
 * null extras fail before the bridge is used.
 */
package com.tencent.gcloud.httpdns.report;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GCloudCoreReporterTest {
    @Test
    public void extrasReachTheReportAndTheTokenIsRecycled() {
        // Insertion order is kept so the fields string in the log comes out in a fixed order.
        Map<String, String> extras = new LinkedHashMap<>();
        extras.put("domain", "example.org");
        extras.put("cost", "12");
        assertTrue(GCloudCoreReporter.reportEvent(3, "dns_resolve", extras));

        List<ShadowLog.LogItem> reports = ShadowLog.getLogsForTag("ReportBridge");
        assertTrue(reports.get(0).msg.contains("event=dns_resolve fields={domain=example.org, cost=12}"));
        List<ShadowLog.LogItem> dns = ShadowLog.getLogsForTag("HttpDns");
        // The token is read from the last HttpDns line, which has the form "token: " followed by
        // the number.
        long token = Long.parseLong(dns.get(dns.size() - 1).msg.substring("token: ".length()));
        // Adding a field after the report has finished is refused, which shows the token was
        // recycled.
        assertFalse(ReportBridge.add(token, "late", "1"));
    }

    @Test
    public void emptyNameOrNullExtrasFail() {
        assertFalse(GCloudCoreReporter.reportEvent(3, "", Collections.emptyMap()));
        assertFalse(GCloudCoreReporter.reportEvent(3, "dns_resolve", null));
        // Neither failing call writes anything under ReportBridge.
        assertTrue(ShadowLog.getLogsForTag("ReportBridge").isEmpty());
    }
}
