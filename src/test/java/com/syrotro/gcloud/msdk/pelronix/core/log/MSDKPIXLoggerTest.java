/*
 * Tests the logger's line layout and the sequence ids it writes. A given id appears as is, while
 * an empty or null id is replaced with one generated from the game id.
 */
package com.syrotro.gcloud.msdk.pelronix.core.log;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MSDKPIXLoggerTest {
    /**
     * Pattern for a debug line: level D, the MSDK tag, game id 7, a number, the sequence id, a
     * source:line pair that may be negative, a token, then the message.
     */
    private static final String FORM = "\\[D\\]\\[MSDK\\]\\[7\\]\\[\\d+\\]\\[%s\\]\\(\\S+:-?\\d+\\) \\S+ : hello";

    private String lastLine() {
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MSDKPIX");
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void linesCarryTheGivenOrAGeneratedSequenceId() {
        MSDKPIXLogger.setGameID(7);
        MSDKPIXLogger.d("seq-42", "hello");
        assertTrue(lastLine(), lastLine().matches(String.format(FORM, "seq-42")));
        // Generated ids start with the game id set above, then a fixed zero-filled group and two
        // numbers; empty and null must both produce this form.
        String generated = "7-00000000-0000-0000-0000-000000000000-\\d+-\\d+";
        MSDKPIXLogger.d("", "hello");
        assertTrue(lastLine(), lastLine().matches(String.format(FORM, generated)));
        MSDKPIXLogger.d(null, "hello");
        assertTrue(lastLine(), lastLine().matches(String.format(FORM, generated)));
    }
}
