/*
 * Tests the log node that writes to the platform log. Long messages are split into 4000-character
 * chunks, and the test also checks that a message at the assert priority is not written.
 */
package com.tencent.gcloud.httpdns.base.log;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AndroidLogNodeTest {
    @Test
    public void longLinesAreSplitAndOtherPrioritiesDropped() {
        // 9000 characters come out as chunks of 4000, 4000 and 1000, each at the warn priority.
        new AndroidLogNode().println(Log.WARN, "node", "x".repeat(9000), null);
        new AndroidLogNode().println(Log.ASSERT, "node", "dropped", null);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("node");
        // Three lines in total show that the ASSERT message added nothing.
        assertEquals(3, logs.size());
        assertEquals(4000, logs.get(0).msg.length());
        assertEquals(4000, logs.get(1).msg.length());
        assertEquals(1000, logs.get(2).msg.length());
        assertEquals(Log.WARN, logs.get(2).type);

        // The DNS logger writes through the same node under the HttpDns tag.
        DnsLog.d("through the node");
        List<ShadowLog.LogItem> dns = ShadowLog.getLogsForTag("HttpDns");
        assertEquals("through the node", dns.get(dns.size() - 1).msg);
    }
}
