/*
 * Runs SDK initialisation as a chain of two POSTs whose bodies are encrypted natively. start
 * records the time and sends appId, device key and signature to the status endpoint.
 * StatusReplyCallback passes the returned key to onKeyReceived, which gives it to native code,
 * stores the session key and sends the version request. VersionReplyCallback then finishes. Each
 * failure goes to notifyFail with a code logged through SdkLogger, and success goes to
 * notifySuccess, both on the single InitCallback given at construction.
 */
package com.cl253.smssdk.plan;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.cl253.smssdk.NativeCrypto;
import com.cl253.smssdk.callback.InitCallback;
import com.cl253.smssdk.model.UserInfo;
import com.cl253.smssdk.util.NetUtil;
import com.cl253.smssdk.utils.HttpUtils;
import com.cl253.smssdk.utils.PrefsHelper;
import com.cl253.smssdk.utils.SdkLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class PlanInitHelper {
  private InitCallback callback;

  private PendingActionHolder holder;

  /**
   * new Handler() binds to the constructing thread's Looper. After a successful init it is passed
   * to FeatureReporter.
   */
  Handler handler;

  /**
   * The reply callbacks use this same store for their own writes.
   */
  PrefsHelper dataStore;

  /**
   * Set to true by VersionReplyCallback once the id arrives.
   */
  public boolean initialized = false;

  /**
   * Set in start and read by VersionReplyCallback to measure how long init took.
   */
  long startTime = 0L;

  public PlanInitHelper(Context context, PendingActionHolder holder, InitCallback callback) {
    this.callback = callback;
    this.holder = holder;
    this.dataStore = PrefsHelper.getInstance(context);
    this.handler = new Handler();
  }

  public void start(Context context, UserInfo userInfo) {
    this.startTime = System.currentTimeMillis();
    requestInit(context, userInfo);
  }

  private void requestInit(final Context context, final UserInfo userInfo) {
    if (context == null || userInfo == null) {
      // Local failures pass false and the reply callbacks pass true, but InitResultCallback
      // ignores the flag either way.
      notifyFail(false);
      SdkLogger.logError(1001, "253_sms_sdk init fail");
      return;
    }
    if (!NetUtil.isNetworkAvailable(context)) {
      notifyFail(false);
      // Code 900, no network, is used in both stages. The other codes tell them apart: 1xxx for
      // status and 2xxx for version.
      SdkLogger.logError(900, "253_sms_sdk init fail");
      return;
    }
    JSONObject params = new JSONObject();
    try {
      JSONObject reqJson = new JSONObject();
      reqJson.put("a", userInfo.appId);
      reqJson.put("p", userInfo.deviceKey);
      reqJson.put("s", userInfo.signature);
      // The whole JSON is encrypted natively and sent as the single field "data".
      params.put("data", NativeCrypto.encryptWithKey(context, reqJson.toString()));
    } catch (JSONException e) {
      e.printStackTrace();
      notifyFail(false);
      SdkLogger.logError(1002, "253_sms_sdk init fail");
      return;
    }
    // The reply comes back through StatusReplyCallback, which continues with onKeyReceived.
    HttpUtils.post(
        context,
        "/thirdParty/SDK/status.html",
        params,
        new StatusReplyCallback(this, context, userInfo));
  }

  /**
   * StatusReplyCallback calls this with the re-encrypted key. An empty session key (1005) or any
   * exception from the native calls (2002) ends init before the version request.
   */
  final void onKeyReceived(Context context, String key, UserInfo userInfo) {
    try {
      NativeCrypto.storeKey(context, key);
      String sessionKey = NativeCrypto.getSessionKey(context);
      if (!TextUtils.isEmpty(sessionKey)) {
        // Stored before requestVersion, because that method reads it back as "v".
        this.dataStore.putEncodedString("s_r_a_k", sessionKey);
        requestVersion(context, userInfo);
        return;
      }
      notifyFail(false);
      SdkLogger.logError(1005, "253_sms_sdk init fail");
    } catch (Exception e) {
      e.printStackTrace();
      notifyFail(false);
      SdkLogger.logError(2002, "253_sms_sdk init fail");
    }
  }

  private void requestVersion(final Context context, final UserInfo userInfo) {
    if (context == null || userInfo == null) {
      notifyFail(false);
      SdkLogger.logError(2001, "253_sms_sdk init fail");
      return;
    }
    if (!NetUtil.isNetworkAvailable(context)) {
      notifyFail(false);
      SdkLogger.logError(900, "253_sms_sdk init fail");
      return;
    }
    JSONObject params = new JSONObject();
    try {
      JSONObject reqJson = new JSONObject();
      reqJson.put("a", userInfo.appId);
      reqJson.put("v", this.dataStore.getEncodedString("s_r_a_k", ""));
      String token = NativeCrypto.getDeviceToken(context);
      // The native device token is hashed natively before it goes out as "c".
      reqJson.put("c", NativeCrypto.computeHash(context, token));
      params.put("data", NativeCrypto.encryptWithKey(context, reqJson.toString()));
    } catch (JSONException e) {
      notifyFail(false);
      e.printStackTrace();
      SdkLogger.logError(2002, "253_sms_sdk init fail");
    }
    // The reply comes back through VersionReplyCallback, which finishes init.
    HttpUtils.post(
        context,
        "/thirdParty/SDK/version.html",
        params,
        new VersionReplyCallback(this, context, userInfo));
  }

  /**
   * Both notify methods do nothing when the callback is null.
   */
  public void notifyFail(boolean isInited) {
    if (this.callback != null) this.callback.fail(isInited);
  }

  public void notifySuccess(Object obj) {
    if (this.callback != null) this.callback.success(obj);
  }
}
