package com.cl253.smssdk.model;

public class SdkResult {
  private static final int DEFAULT_CODE = 1001;

  private static final String DEFAULT_MESSAGE = "";

  public int code;

  public String message;

  /**
   * The message is stored exactly as given, including null.
   */
  public static SdkResult create(int code, String message) {
    SdkResult result = new SdkResult();
    result.code = code;
    result.message = message;
    return result;
  }

  /**
   * Returns code 1001 with an empty message, the same values as DEFAULT_CODE and DEFAULT_MESSAGE.
   */
  public static SdkResult defaultResult() {
    SdkResult result = new SdkResult();
    result.code = 1001;
    result.message = "";
    return result;
  }
}
