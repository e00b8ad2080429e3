/*
 * Formats and writes tagged Android log lines under the fixed tag MSDKPIX. Each public level
 * method passes its level letter, the shared game id and a sequence id to format. format adds the
 * thread id and the caller's file, line and method, taken from the stack. A null or empty sequence
 * id is replaced by one from genSeqID, and the game id is process-wide static state set through
 * setGameID and read by every log call.
 */
package com.syrotro.gcloud.msdk.pelronix.core.log;

import android.util.Log;

import java.util.Locale;

public class MSDKPIXLogger {
  /**
   * Process-wide and 0 until setGameID is called; every later log line and generated sequence id
   * carries it.
   */
  private static int gameID = 0;
  /**
   * Counter shared by all threads; only genSeqID changes it, and it does so under the class lock.
   */
  private static int seqNum = 0;
  private static final String TAG = "MSDKPIX";
  private static final int TRACE_STACK_DEPTH = 5;
  private static final String TYPE_DEBUG = "D";
  private static final String TYPE_ERROR = "E";
  private static final String TYPE_INFO = "I";
  private static final String TYPE_WARNING = "W";

  private static String format(String type, int gameId, String seqId, String msg) {
    String fileName;
    String seq;
    String methodName;
    int lineNumber;
    long myTid = android.os.Process.myTid();
    StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
    // Index 4 is the caller of the public logging method
    if (stackTrace.length >= 5) {
      StackTraceElement stackTraceElement = stackTrace[4];
      fileName = stackTraceElement.getFileName();
      lineNumber = stackTraceElement.getLineNumber();
      methodName = stackTraceElement.getMethodName();
    } else {
      // With fewer than five frames there is no caller frame to read, so placeholder names and
      // line -1 are logged instead.
      fileName = "Unknown.java";
      methodName = "UnknownFunction";
      lineNumber = -1;
    }
    // A null or empty seqId gets a freshly generated one, so every line carries some sequence id.
    if (seqId == null || seqId.length() <= 0) {
      seq = genSeqID();
    } else {
      seq = seqId;
    }
    return String.format(Locale.getDefault(), "[%s][MSDK][%d][%d][%s](%s:%d) %s : %s", type, gameId, myTid, seq,
            fileName, lineNumber, methodName, msg);
  }

  public static void d(String seqId, String msg) {
    Log.d(TAG, format(TYPE_DEBUG, getGameID(), seqId, msg));
  }

  /**
   * The one-argument overloads always generate a fresh sequence id, so their lines can't be
   * matched with a caller's seqId.
   */
  public static void d(String msg) {
    Log.d(TAG, format(TYPE_DEBUG, getGameID(), genSeqID(), msg));
  }

  public static void i(String seqId, String msg) {
    Log.i(TAG, format(TYPE_INFO, getGameID(), seqId, msg));
  }

  public static void i(String msg) {
    Log.i(TAG, format(TYPE_INFO, getGameID(), genSeqID(), msg));
  }

  public static void w(String seqId, String msg) {
    Log.w(TAG, format(TYPE_WARNING, getGameID(), seqId, msg));
  }

  public static void w(String msg) {
    Log.w(TAG, format(TYPE_WARNING, getGameID(), genSeqID(), msg));
  }

  public static void e(String seqId, String msg) {
    Log.e(TAG, format(TYPE_ERROR, getGameID(), seqId, msg));
  }

  public static void e(String msg) {
    Log.e(TAG, format(TYPE_ERROR, getGameID(), genSeqID(), msg));
  }

  /**
   * Synchronized so concurrent callers never get the same counter value. With game id 7, a clock
   * of 1000 seconds and a counter at 0, it returns 7-00000000-0000-0000-0000-000000000000-1000-1.
   */
  private static synchronized String genSeqID() {
    return String.format(Locale.getDefault(), "%d-00000000-0000-0000-0000-000000000000-%d-%d", getGameID(),
            System.currentTimeMillis() / 1000, ++seqNum);
  }

  public static void setGameID(int gid) {
    gameID = gid;
  }

  private static int getGameID() {
    return gameID;
  }
}
