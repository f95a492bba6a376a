package com.cl253.smssdk.utils;

import android.content.Context;

public class LibPathUtils {
  /**
   * The app's data directory, ending in a slash, under which the native library is looked up.
   */
  public static String getLibDirPath(Context context) {
    return context.getApplicationInfo().dataDir + "/";
  }
}
