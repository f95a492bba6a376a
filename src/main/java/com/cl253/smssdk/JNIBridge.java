/*
 * Declares the native entry points of the SDK's shared library. Every method is static and has no
 * Java body, so a call works only after NativeLibraryLoader has loaded the library with
 * System.load; before that the JVM throws UnsatisfiedLinkError. FunctionA and FunctionB are the
 * only ones without a Context.
 */
package com.cl253.smssdk;

import android.content.Context;

public class JNIBridge {
  public static native String FunctionK(Context context);

  public static native String FunctionI(Context context, String input);

  public static native String FunctionM(Context context, String payload);

  public static native String FunctionL(Context context);

  public static native String FunctionG(Context context);

  public static native String FunctionF(Context context);

  public static native String FunctionD(Context context, String cipherText);

  public static native String FunctionC(Context context, String plainText);

  public static native String FunctionE(Context context, String payload);

  /**
   * This is the only native method that returns a primitive, and NativeCrypto.isNativeReady
   * exposes it.
   */
  public static native boolean FunctionB();

  public static native void FunctionN(Context context, String key);

  public static native void FunctionJ(Context context, String key);

  public static native String FunctionA(String input);

  public static native String FunctionH(Context context);
}
