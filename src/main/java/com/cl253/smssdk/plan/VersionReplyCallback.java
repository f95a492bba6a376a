/*
 * Handles the version reply, the last step of init. On ret 0 it decrypts "data" with
 * decryptResponse and reads "id". If an id is present it stores it, marks the helper initialised,
 * reports success and schedules FeatureReporter with the reply's rules. An empty id (2004), bad
 * JSON (2002), a non-zero ret or a transport failure (2003) report failure instead.
 */
package com.cl253.smssdk.plan;

import android.content.Context;
import android.text.TextUtils;

import com.cl253.smssdk.NativeCrypto;
import com.cl253.smssdk.model.UserInfo;
import com.cl253.smssdk.utils.FeatureReporter;
import com.cl253.smssdk.utils.HttpUtils;
import com.cl253.smssdk.utils.SdkLogger;

import org.json.JSONException;
import org.json.JSONObject;

class VersionReplyCallback implements HttpUtils.RequestCallback {
  final PlanInitHelper helper;

  private final Context context;

  private final UserInfo userInfo;

  VersionReplyCallback(PlanInitHelper helper, Context context, UserInfo userInfo) {
    this.helper = helper;
    this.context = context;
    this.userInfo = userInfo;
  }

  @Override
  public void requestSuccess(JSONObject response) {
    if (response.optInt("ret") == 0) {
      String data = response.optString("data");
      String resData = NativeCrypto.decryptResponse(this.context, data);
      try {
        JSONObject jsonData = new JSONObject(resData);
        String dEValue = jsonData.optString("id");
        if (!TextUtils.isEmpty(dEValue)) {
          // The id is kept in two places: preferences under "d_e" and native code through saveKey.
          this.helper.dataStore.putEncodedString("d_e", dEValue);
          NativeCrypto.saveKey(this.context, dEValue);
          this.helper.initialized = true;
          // startTime comes from start, so this spans the whole chain. For example, a start at
          // 1000 ms and a reply at 1850 ms give 850.
          long cost = System.currentTimeMillis() - this.helper.startTime;
          SdkLogger.log("253_Sms_Sdk", "sms_sdk init success...");
          this.helper.notifySuccess(new Object());
          // optJSONObject returns null when "rules" is absent or isn't an object, and that null
          // goes to FeatureReporter unchanged.
          JSONObject rules = jsonData.optJSONObject("rules");
          // Scheduled only after success has been reported to the InitCallback.
          FeatureReporter.scheduleReport(this.context, this.helper.handler, this.userInfo, rules);
        } else {
          this.helper.notifyFail(true);
          SdkLogger.logError(2004, "253_sms_sdk init fail");
        }
      } catch (JSONException e) {
        e.printStackTrace();
        this.helper.notifyFail(true);
        SdkLogger.logError(2002, "253_sms_sdk init fail");
      }
    } else {
      this.helper.notifyFail(true);
      SdkLogger.logError(response.optInt("ret"), response.optString("msg"));
    }
  }

  @Override
  public void requestFail() {
    this.helper.notifyFail(true);
    SdkLogger.logError(2003, "253_sms_sdk init fail");
  }
}
