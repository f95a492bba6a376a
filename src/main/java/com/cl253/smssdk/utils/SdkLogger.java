/*
 * Gates the SDK's Log calls on one static flag, which is off by default.
 */
package com.cl253.smssdk.utils;

import android.util.Log;

/**
 * The SDK's log lines, written only while debug is on (SmsSdk.setDebug).
 */
public class SdkLogger {
  private static final String TAG = "253_Sms_Sdk";

  private static boolean debug = false;

  public static void setDebug(boolean isDebug) {
    debug = isDebug;
  }

  public static void log(String tag, String msg) {
    if (debug) Log.i(tag, msg);
  }

  public static void logError(int code, String msg) {
    // Error lines always use the fixed tag, whatever tag log was given.
    if (debug) Log.e(TAG, "code=" + code + ", msg=" + msg);
  }

  public static void logError(int code, String msg, String detail) {
    // Example: (3004, "a", "b") logs "code=3004, msg=a: b".
    logError(code, msg + ": " + detail);
  }
}
