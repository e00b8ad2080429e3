/*
 * Writes log messages to Android's logcat, adding any throwable's stack trace to the text and
 * splitting messages longer than 4000 characters into several entries. println filters by priority
 * and passes accepted calls to log, which cleans up the tag with getTag before printing.
 */
package com.tencent.gcloud.httpdns.base.log;

import android.os.Build;
import android.util.Log;

public final class AndroidLogNode implements ILogNode {

    private static final int MAX_TAG_LENGTH = 23;

    private static final int MAX_LOG_LENGTH = 4000;

    private void log(int prio, String tag, String msg, Throwable e) {
        tag = getTag(tag);
        if (msg == null) {
            msg = "";
        }

        // The stack trace is added before the length check, so it counts toward the 4000-character
        // limit and may itself be split.
        if (e != null) {
            msg = msg + '\n' + Log.getStackTraceString(e);
        }

        if (MAX_LOG_LENGTH >= msg.length()) {
            Log.println(prio, tag, msg);
            return;
        }

        // 超长日志按行拆分，单行仍超过 MAX_LOG_LENGTH 时再按长度切分
        int i = 0, n = msg.length();
        while (i < n) {
            int lastLine = msg.indexOf('\n', i);
            lastLine = (-1 != lastLine) ? lastLine : n;
            // Each outer pass takes the text up to the next newline or the end, and this loop cuts
            // it into chunks of at most 4000 characters: a 9000-character line prints 0–4000,
            // 4000–8000 and 8000–9000, then ++i skips the newline.
            do {
                int end = Math.min(lastLine, i + MAX_LOG_LENGTH);
                Log.println(prio, tag, msg.substring(i, end));
                i = end;
            } while (i < lastLine);
            ++i;
        }
    }

    @Override
    public void println(int prio, String tag, String msg, Throwable e) {
        switch (prio) {
            case Log.INFO:
            case Log.WARN:
            case Log.ERROR:
            case Log.DEBUG:
            case Log.VERBOSE:
                log(prio, tag, msg, e);
                break;
            // ASSERT and any unknown priority are dropped without output.
            default:
                break;
        }
    }

    private String getTag(String tag) {
        tag = (null != tag) ? tag : "";
        // A null tag becomes empty, and a tag is cut to 23 characters only on API levels below N.
        return (MAX_TAG_LENGTH < tag.length() && Build.VERSION_CODES.N > Build.VERSION.SDK_INT) ? tag.substring(0, MAX_TAG_LENGTH) : tag;
    }
}
