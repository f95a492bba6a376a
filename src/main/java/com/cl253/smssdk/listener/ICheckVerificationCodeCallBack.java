package com.cl253.smssdk.listener;

/**
 * Implemented by the app: the result of SmsSdk.checkVerificationCode.
 */
public interface ICheckVerificationCodeCallBack {
  void onVerificationCodeCorrect();

  void onVerificationCodeError(int code, String message);
}
