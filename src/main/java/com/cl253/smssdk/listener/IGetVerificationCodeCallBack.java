package com.cl253.smssdk.listener;

/**
 * Implemented by the app: the result of SmsSdk.sendVerificationCode.
 */
public interface IGetVerificationCodeCallBack {
  void onResultSuccess(String message);

  void onResultFail(int code, String message);
}
