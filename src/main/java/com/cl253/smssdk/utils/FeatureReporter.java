/*
 * Schedules at most one delayed report on the given handler, then builds it and posts it through
 * HttpUtils. Its outcome is only logged and is never retried.
 */
package com.cl253.smssdk.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.cl253.smssdk.NativeCrypto;
import com.cl253.smssdk.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one report of the app and device to the platform after a successful init, when the
 * version reply carries rules.
 */
public class FeatureReporter {
  public static void scheduleReport(
      final Context context, Handler handler, final UserInfo userInfo, JSONObject rules) {
    // A version reply without rules sends no report at all.
    if (rules == null) return;
    // optLong gives 0 when delay is absent, so the report is then posted with no delay; the
    // handler decides which thread runs it.
    handler.postDelayed(() -> report(context, userInfo), rules.optLong("delay"));
  }

  private static void report(Context context, UserInfo userInfo) {
    JSONObject params = new JSONObject();
    try {
      JSONObject reqJson = new JSONObject();
      reqJson.put("a", userInfo.appId);
      reqJson.put("p", userInfo.deviceKey);
      reqJson.put("m", Build.MODEL);
      reqJson.put("o", Build.VERSION.RELEASE);
      // Only the encrypted data field is sent, in the same way as the presenter's requests.
      params.put("data", NativeCrypto.encryptWithKey(context, reqJson.toString()));
    } catch (JSONException e) {
      // A build error drops the report and logs it.
      SdkLogger.log("253_Sms_Sdk", "feature report not built: " + e);
      return;
    }
    HttpUtils.post(
        context,
        "/thirdParty/SDK/report.html",
        params,
        new HttpUtils.RequestCallback() {
          @Override
          public void requestSuccess(JSONObject response) {
            SdkLogger.log("253_Sms_Sdk", "feature report ret=" + response.optInt("ret"));
          }

          @Override
          public void requestFail() {
            SdkLogger.log("253_Sms_Sdk", "feature report fail");
          }
        });
  }
}
