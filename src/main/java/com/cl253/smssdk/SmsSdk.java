/*
 * Public entry point of the SDK. init checks its arguments, loads the native library, persists
 * appId and appKey, and fills a UserInfo with a native device key and signature. It then hands
 * that UserInfo to the SMSSDKPlanPresenter returned by getInstance, which runs initialisation.
 * Sending and checking codes are passed straight to the same presenter, so any handling of calls
 * made before init ends happens there.
 */
package com.cl253.smssdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cl253.smssdk.listener.ICheckVerificationCodeCallBack;
import com.cl253.smssdk.listener.IGetVerificationCodeCallBack;
import com.cl253.smssdk.model.UserInfo;
import com.cl253.smssdk.plan.SMSSDKPlanPresenter;
import com.cl253.smssdk.util.MLog;
import com.cl253.smssdk.utils.PrefsHelper;
import com.cl253.smssdk.utils.SdkLogger;

import org.json.JSONObject;

public class SmsSdk {
  public static void init(Context context, String appId, String appKey) {
    Log.e("253_Sms_Sdk", "253_SMS_SDK_Version=4");
    // MLog is silenced here, but SdkLogger's flag starts as true; only setDebug can turn SdkLogger
    // off after init.
    MLog.setDebug(false);
    SdkLogger.setDebug(true);
    UserInfo userInfo = new UserInfo();
    userInfo.appId = appId;
    userInfo.appKey = appKey;
    // A null context or an empty appId or appKey just returns. The only signal the caller gets is
    // this log line; no callback runs.
    if (context == null
        || TextUtils.isEmpty(userInfo.appId)
        || TextUtils.isEmpty(userInfo.appKey)) {
      SdkLogger.log("253_Sms_Sdk", "253_sms_sdk init method params is null...");
      return;
    }
    // Must run before getDeviceId and getAppSecret below, because both are native calls. Without
    // the library init stops here too.
    if (!NativeLibraryLoader.loadNativeLibrary(context)) {
      SdkLogger.log("253_Sms_Sdk", "253_sms_sdk load native library fail...");
      return;
    }
    // Credentials are saved only once the library is known to be loaded, so a failed load leaves
    // nothing stored.
    PrefsHelper.getInstance(context).putEncodedString("d_e_2", userInfo.appKey);
    PrefsHelper.getInstance(context).putEncodedString("d_e_1", userInfo.appId);
    // Both values come from native code, and PlanInitHelper later sends them in the status request
    // as "p" and "s".
    userInfo.deviceKey = NativeCrypto.getDeviceId(context);
    userInfo.signature = NativeCrypto.getAppSecret(context);
    SMSSDKPlanPresenter.getInstance(context).start(context, userInfo);
  }

  public static void sendVerificationCode(
      Context context,
      String phoneNumber,
      String probeName,
      JSONObject customArgs,
      IGetVerificationCodeCallBack callback) {
    SMSSDKPlanPresenter.getInstance(context)
        .getVerificationCode(context, phoneNumber, probeName, customArgs, callback);
  }

  public static void checkVerificationCode(
      Context context, String code, ICheckVerificationCodeCallBack callback) {
    SMSSDKPlanPresenter.getInstance(context).checkVerificationCode(context, code, callback);
  }

  /**
   * Changes SdkLogger only; MLog keeps the value init gave it.
   */
  public static void setDebug(boolean debug) {
    SdkLogger.setDebug(debug);
  }
}
