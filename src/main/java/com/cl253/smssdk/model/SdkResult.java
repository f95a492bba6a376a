/*
 * Pairs a numeric result code with a message, built through one of two static factories.
 */
package com.cl253.smssdk.model;

public class SdkResult {
  private static final int DEFAULT_CODE = 1001;

  private static final String DEFAULT_MESSAGE = "";

  public int code;

  public String message;

  /**
   * Stores both arguments exactly as given, so a null message stays null.
   */
  public static SdkResult create(int code, String message) {
    SdkResult result = new SdkResult();
    result.code = code;
    result.message = message;
    return result;
  }

  /**
   * Returns DEFAULT_CODE (1001) with DEFAULT_MESSAGE, an empty message.
   */
  public static SdkResult defaultResult() {
    SdkResult result = new SdkResult();
    result.code = DEFAULT_CODE;
    result.message = DEFAULT_MESSAGE;
    return result;
  }
}
