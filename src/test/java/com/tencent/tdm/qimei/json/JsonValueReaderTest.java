/*
 * Checks that getJsonValue returns the string stored under a key, and an empty string for a
 * missing key, null or empty input, or text that is not valid JSON.
 */
package com.tencent.tdm.qimei.json;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonValueReaderTest {
    /**
     * An empty subclass gives an instance to call getJsonValue on.
     */
    static class Reader extends JsonValueReader {
    }

    @Test
    public void readsKeyAndGivesEmptyOtherwise() {
        Reader reader = new Reader();
        assertEquals("q-1", reader.getJsonValue("{\"qimei\":\"q-1\"}", "qimei"));
        assertEquals("", reader.getJsonValue("{\"qimei\":\"q-1\"}", "other"));
        assertEquals("", reader.getJsonValue(null, "qimei"));
        assertEquals("", reader.getJsonValue("", "qimei"));
        assertEquals("", reader.getJsonValue("{not json", "qimei"));
    }
}
