/*
 * Handles the reply to a send-code request. When ret is 0 it decrypts "data" natively, parses it
 * as JSON and stores verify_id and save_id through PrefsHelper. Then it reports success. A parse
 * failure gives 3004, a non-zero ret passes the server's code and msg on, and a transport failure
 * gives 3003. Each path makes exactly one call on the IGetVerificationCodeCallBack.
 */
package com.cl253.smssdk.plan;

import android.content.Context;

import com.cl253.smssdk.NativeCrypto;
import com.cl253.smssdk.listener.IGetVerificationCodeCallBack;
import com.cl253.smssdk.utils.HttpUtils;
import com.cl253.smssdk.utils.PrefsHelper;
import com.cl253.smssdk.utils.SdkLogger;

import org.json.JSONException;
import org.json.JSONObject;

class SendCodeReplyCallback implements HttpUtils.RequestCallback {
  final SMSSDKPlanPresenter presenter;

  private final Context context;

  private final IGetVerificationCodeCallBack callback;

  SendCodeReplyCallback(SMSSDKPlanPresenter presenter, Context context, IGetVerificationCodeCallBack callback) {
    this.presenter = presenter;
    this.context = context;
    this.callback = callback;
  }

  @Override
  public void requestSuccess(JSONObject response) {
    if (response.optInt("ret") == 0) {
      String data = response.optString("data");
      // Uses the same native decrypt that StatusReplyCallback uses for the key.
      String resData = NativeCrypto.decryptPayload(this.context, data);
      try {
        // If the decrypted text isn't a JSON object, the constructor throws and the 3004 branch
        // runs.
        JSONObject jsonData = new JSONObject(resData);
        // optString gives an empty string for an absent key, so a missing id is stored as empty
        // instead of failing.
        String verifyId = jsonData.optString("verify_id");
        PrefsHelper.getInstance(this.context).putEncodedString("d_e_3", verifyId);
        String saveId = jsonData.optString("save_id");
        PrefsHelper.getInstance(this.context).putEncodedString("d_e_4", saveId);
        SdkLogger.log("253_Sms_Sdk", "sms_sdk get verification code success...");
        // Success is reported only after both ids are stored.
        this.callback.onResultSuccess("send message success");
      } catch (JSONException e) {
        e.printStackTrace();
        this.callback.onResultFail(3004, "get verification ID fail");
        SdkLogger.logError(3004, "253_sms_sdk send verification code fail", "get verification ID fail");
      }
    } else {
      SdkLogger.log("253_Sms_Sdk", "sms_sdk get verification code fail...");
      this.callback.onResultFail(response.optInt("ret"), response.optString("msg"));
      SdkLogger.logError(response.optInt("ret"), response.optString("msg"));
    }
  }

  @Override
  public void requestFail() {
    this.callback.onResultFail(3003, "253_sms_sdk send verification code fail");
    SdkLogger.logError(3003, "253_sms_sdk send verification code fail");
  }
}
