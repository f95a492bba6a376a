/*
 * Performs send and check requests. PendingActionHolder uses the one given to setSender to replay
 * requests queued while initialisation was running.
 */
package com.cl253.smssdk.callback;

import android.content.Context;

import com.cl253.smssdk.listener.ICheckVerificationCodeCallBack;
import com.cl253.smssdk.listener.IGetVerificationCodeCallBack;

import org.json.JSONObject;

public interface VerificationCodeSender {
  void checkCode(Context context, String code, ICheckVerificationCodeCallBack callback);

  void sendCode(Context context, String phoneNumber, String probeName, JSONObject customArgs, IGetVerificationCodeCallBack callback);
}
