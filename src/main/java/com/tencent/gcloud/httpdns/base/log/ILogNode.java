/*
 * A sink that takes a log line's priority, tag, message and throwable.
 */
package com.tencent.gcloud.httpdns.base.log;

public interface ILogNode {
    void println(int prio, String tag, String msg, Throwable e);
}
