package com.belmeno.tgpatask.transceivertool.constant;

public class ConfigConsts {
    /** The record of accelerated ips, in the app's external files folder. */
    public static final String QOSLOCALFILE = "qos_record.json";
}
