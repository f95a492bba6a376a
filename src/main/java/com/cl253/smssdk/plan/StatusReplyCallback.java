/*
 * Handles the status reply, the first step of init. On ret 0 it decrypts "data" natively, removes
 * the PEM header, footer and surrounding whitespace, encrypts the bare key natively and passes
 * that to PlanInitHelper.onKeyReceived. An empty result (1003), a non-zero ret or a transport
 * failure (1004) ends init through notifyFail.
 */
package com.cl253.smssdk.plan;

import android.content.Context;
import android.text.TextUtils;

import com.cl253.smssdk.NativeCrypto;
import com.cl253.smssdk.model.UserInfo;
import com.cl253.smssdk.utils.HttpUtils;
import com.cl253.smssdk.utils.SdkLogger;

import org.json.JSONObject;

class StatusReplyCallback implements HttpUtils.RequestCallback {
  final PlanInitHelper helper;

  private final Context context;

  private final UserInfo userInfo;

  StatusReplyCallback(PlanInitHelper helper, Context context, UserInfo userInfo) {
    this.helper = helper;
    this.context = context;
    this.userInfo = userInfo;
  }

  @Override
  public void requestSuccess(JSONObject response) {
    // optInt gives 0 for a missing or non-numeric "ret", so such a reply counts as success here.
    if (response.optInt("ret") == 0) {
      String publicKey = response.optString("data");
      // Strip the PEM armour from the decrypted public key
      publicKey =
          NativeCrypto.decryptPayload(this.context, publicKey)
              .replace("-----BEGIN PUBLIC KEY-----", "")
              .replace("-----END PUBLIC KEY-----", "")
              .trim();
      // The encrypted form, not the plain key, is what reaches onKeyReceived and then native
      // storeKey.
      publicKey = NativeCrypto.encryptWithKey(this.context, publicKey);
      // TextUtils.isEmpty treats null and "" alike, so either gives code 1003.
      if (!TextUtils.isEmpty(publicKey)) {
        this.helper.onKeyReceived(this.context, publicKey, this.userInfo);
      } else {
        this.helper.notifyFail(true);
        SdkLogger.logError(1003, "253_sms_sdk init fail");
      }
    } else {
      this.helper.notifyFail(true);
      SdkLogger.logError(response.optInt("ret"), response.optString("msg"));
    }
  }

  @Override
  public void requestFail() {
    this.helper.notifyFail(true);
    SdkLogger.logError(1004, "253_sms_sdk init fail");
  }
}
