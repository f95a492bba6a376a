/*
 * Gives the JNIBridge natives readable Java names. Each static method passes its arguments
 * unchanged to exactly one native function and returns that result, with no checks, caching or
 * exception handling of its own. So every method here needs the native library loaded first, as
 * SmsSdk.init makes sure before its first call.
 */
package com.cl253.smssdk;

import android.content.Context;

public class NativeCrypto {
  public static String signPayload(Context context, String payload) {
    return JNIBridge.FunctionE(context, payload);
  }

  public static String encryptWithKey(Context context, String plainText) {
    return JNIBridge.FunctionC(context, plainText);
  }

  /**
   * saveKey and storeKey reach different natives, FunctionN and FunctionJ. VersionReplyCallback
   * uses saveKey, while PlanInitHelper.onKeyReceived uses storeKey.
   */
  public static void saveKey(Context context, String key) {
    JNIBridge.FunctionN(context, key);
  }

  public static void storeKey(Context context, String key) {
    JNIBridge.FunctionJ(context, key);
  }

  public static String transformText(String input) {
    return JNIBridge.FunctionA(input);
  }

  public static String getAppSecret(Context context) {
    return JNIBridge.FunctionH(context);
  }

  public static String getDeviceId(Context context) {
    return JNIBridge.FunctionG(context);
  }

  public static String getSessionKey(Context context) {
    return JNIBridge.FunctionF(context);
  }

  /**
   * Goes to FunctionD, which the status and send replies use. The version reply uses
   * decryptResponse, which goes to FunctionM instead.
   */
  public static String decryptPayload(Context context, String cipherText) {
    return JNIBridge.FunctionD(context, cipherText);
  }

  public static boolean isNativeReady() {
    return JNIBridge.FunctionB();
  }

  public static String computeHash(Context context, String input) {
    return JNIBridge.FunctionI(context, input);
  }

  public static String getDeviceToken(Context context) {
    return JNIBridge.FunctionK(context);
  }

  public static String getChannelId(Context context) {
    return JNIBridge.FunctionL(context);
  }

  public static String decryptResponse(Context context, String payload) {
    return JNIBridge.FunctionM(context, payload);
  }
}
