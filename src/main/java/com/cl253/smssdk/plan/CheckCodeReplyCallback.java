/*
 * Turns the HTTP reply to a code check into a call on the caller's ICheckVerificationCodeCallBack.
 * A ret of 0 means the code is correct. Any other ret is passed on with the server's msg, and a
 * failed request becomes code 4003. Each path calls the callback exactly once; the error paths
 * also log through SdkLogger.
 */
package com.cl253.smssdk.plan;

import com.cl253.smssdk.listener.ICheckVerificationCodeCallBack;
import com.cl253.smssdk.util.MLog;
import com.cl253.smssdk.utils.HttpUtils;
import com.cl253.smssdk.utils.SdkLogger;

import org.json.JSONObject;

class CheckCodeReplyCallback implements HttpUtils.RequestCallback {
  final SMSSDKPlanPresenter presenter;

  private final ICheckVerificationCodeCallBack callback;

  CheckCodeReplyCallback(SMSSDKPlanPresenter presenter, ICheckVerificationCodeCallBack callback) {
    this.presenter = presenter;
    this.callback = callback;
  }

  @Override
  public void requestSuccess(JSONObject response) {
    // optInt gives 0 when "ret" is absent or not numeric, so such a reply takes the correct-code
    // branch.
    if (response.optInt("ret") == 0) {
      SdkLogger.log("253_Sms_Sdk", "sms_sdk check verification code success...");
      this.callback.onVerificationCodeCorrect();
    } else {
      MLog.e("253_Sms_Sdk", "253_sms_sdk check verification code fail");
      this.callback.onVerificationCodeError(response.optInt("ret"), response.optString("msg"));
      SdkLogger.logError(response.optInt("ret"), response.optString("msg"));
    }
  }

  @Override
  public void requestFail() {
    // Transport failures always use the fixed code 4003 rather than a server ret.
    this.callback.onVerificationCodeError(4003, "253_sms_sdk check verification code fail");
    SdkLogger.logError(4003, "253_sms_sdk check verification code fail");
  }
}
