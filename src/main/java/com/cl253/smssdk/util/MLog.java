package com.cl253.smssdk.util;

import android.util.Log;

/**
 * Debug log lines, written only while debug is on. Its flag is separate from SdkLogger's.
 */
public class MLog {
  private static boolean debug = false;

  public static void setDebug(boolean isDebug) {
    debug = isDebug;
  }

  public static void d(String tag, String msg) {
    if (debug) Log.d(tag, msg);
  }

  public static void e(String tag, String msg) {
    if (debug) Log.e(tag, msg);
  }
}
