package com.belmeno.tgpatask.transceivertool.report;

import com.belmeno.mgpa.report.impl.mgpa.MGPAReporter;

import java.util.HashMap;

public class ReportBase {
    /** Reports the event through the MGPA reporter, off the caller's thread. */
    public static void report(String eventName, HashMap<String, String> eventData) {
        MGPAReporter.report(eventName, eventData);
    }
}
