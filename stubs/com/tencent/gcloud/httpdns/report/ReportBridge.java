package com.tencent.gcloud.httpdns.report;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the bridge to the GCloud core's native event reporter, which is not here.
 * It issues a distinct non-zero token per event, keeps the token's fields, and on report
 * writes the event with its fields to logcat under the tag "ReportBridge".
 */
public final class ReportBridge {
    private static final String TAG = "ReportBridge";
    private static final AtomicLong NEXT_TOKEN = new AtomicLong(1);
    private static final Map<Long, Event> EVENTS = new ConcurrentHashMap<>();

    private static final class Event {
        final int kind;
        final String name;
        final Map<String, String> fields = new LinkedHashMap<>();

        Event(int kind, String name) {
            this.kind = kind;
            this.name = name;
        }
    }

    public static long getEventToken(int kind, String event) {
        long token = NEXT_TOKEN.getAndIncrement();
        EVENTS.put(token, new Event(kind, event));
        return token;
    }

    public static boolean add(long token, String key, String value) {
        Event event = EVENTS.get(token);
        if (event == null) {
            return false;
        }
        event.fields.put(key, value);
        return true;
    }

    public static boolean report(long token) {
        Event event = EVENTS.get(token);
        if (event == null) {
            return false;
        }
        Log.i(TAG, "kind=" + event.kind + " event=" + event.name + " fields=" + event.fields);
        return true;
    }

    public static boolean recycleEventToken(long token) {
        return EVENTS.remove(token) != null;
    }
}
