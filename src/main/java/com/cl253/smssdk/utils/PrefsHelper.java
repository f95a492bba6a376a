/*
 * Wraps the SharedPreferences file 253_sms_sdk, storing each string as Base64 of its UTF-8 bytes
 * and decoding it on read.
 */
package com.cl253.smssdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The SDK's SharedPreferences. Values are Base64-encoded on write and decoded on read.
 */
public class PrefsHelper {
  private final SharedPreferences prefs;

  private PrefsHelper(Context context) {
    this.prefs = context.getSharedPreferences("253_sms_sdk", Context.MODE_PRIVATE);
  }

  /**
   * Each call makes a new wrapper, while Android itself returns the same SharedPreferences object
   * for the same name.
   */
  public static PrefsHelper getInstance(Context context) {
    return new PrefsHelper(context);
  }

  public void putEncodedString(String key, String value) {
    byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
    // apply writes to disk asynchronously, but later reads in this process see the new value at
    // once.
    this.prefs.edit().putString(key, Base64.encodeToString(bytes, Base64.NO_WRAP)).apply();
  }

  public String getEncodedString(String key, String defaultValue) {
    String value = this.prefs.getString(key, null);
    // Only an absent key yields defaultValue; a stored empty string decodes to an empty string.
    if (value == null) return defaultValue;
    return new String(Base64.decode(value, Base64.NO_WRAP), StandardCharsets.UTF_8);
  }
}
