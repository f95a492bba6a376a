/*
 * Sends verification-code requests for one application context to the SMS platform once init has
 * succeeded. Before that, getVerificationCode and checkVerificationCode store the request in the
 * shared holder, mark it pending and post a RetryInitTask to the main looper. InitResultCallback
 * then sets initialized and, if the holder is busy, calls holder.onInitSuccess. The presenter
 * registers itself as the holder's sender, so sendCode and checkCode are what issue the real
 * requests. Both go through post, which wraps the values stored under d_e_1 and d_e, plus the
 * request's own pairs, into one encrypted data field.
 */
package com.cl253.smssdk.plan;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cl253.smssdk.NativeCrypto;
import com.cl253.smssdk.callback.VerificationCodeSender;
import com.cl253.smssdk.listener.ICheckVerificationCodeCallBack;
import com.cl253.smssdk.listener.IGetVerificationCodeCallBack;
import com.cl253.smssdk.model.UserInfo;
import com.cl253.smssdk.utils.HttpUtils;
import com.cl253.smssdk.utils.PrefsHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One presenter per application context. Requests made before init has succeeded wait in the
 * holder while init is retried.
 */
public class SMSSDKPlanPresenter implements VerificationCodeSender {
  /**
   * Keyed by the application context, so every component of one app shares one presenter and its
   * initialized flag; access goes through the synchronized getInstance.
   */
  private static final Map<Context, SMSSDKPlanPresenter> INSTANCES = new HashMap<>();

  /**
   * Set true only by InitResultCallback.success and never reset here; while false, public requests
   * are stored and init is retried.
   */
  boolean initialized = false;

  /**
   * Shared with PlanInitHelper and read by InitResultCallback and RetryInitTask; its busy flag
   * marks that the retry init is under way.
   */
  final PendingActionHolder holder = new PendingActionHolder();

  /**
   * Saved by start so RetryInitTask can rerun init with the same UserInfo; null until start is
   * first called.
   */
  UserInfo user;

  private final PlanInitHelper initHelper;

  /**
   * The init helper shares this holder and reports to an InitResultCallback bound to this
   * presenter and the given context.
   */
  private SMSSDKPlanPresenter(Context context) {
    this.holder.setSender(this);
    this.initHelper =
        new PlanInitHelper(context, this.holder, new InitResultCallback(this, context));
  }

  /**
   * computeIfAbsent keys on the application context rather than the caller's, so passing an
   * Activity neither makes a second presenter nor keeps that Activity in the map.
   */
  public static synchronized SMSSDKPlanPresenter getInstance(Context context) {
    return INSTANCES.computeIfAbsent(context.getApplicationContext(), SMSSDKPlanPresenter::new);
  }

  public void start(Context context, UserInfo userInfo) {
    this.user = userInfo;
    this.initHelper.start(context, userInfo);
  }

  /**
   * Posted rather than run inline, so RetryInitTask's checks happen on the main thread after this
   * call returns; a finished init or a busy holder makes the task do nothing.
   */
  void retryInit(Context context) {
    new Handler(Looper.getMainLooper()).post(new RetryInitTask(this, context));
  }

  public void getVerificationCode(
      Context context,
      String phoneNumber,
      String probeName,
      JSONObject customArgs,
      IGetVerificationCodeCallBack callback) {
    if (this.initialized) {
      sendCode(context, phoneNumber, probeName, customArgs, callback);
      return;
    }
    // Stored and marked pending before the retry is posted, so the request is already in place
    // when init reports its result.
    this.holder.storeSendRequest(context, phoneNumber, probeName, customArgs, callback);
    this.holder.setSendPending(true);
    retryInit(context);
  }

  public void checkVerificationCode(
      Context context, String code, ICheckVerificationCodeCallBack callback) {
    if (this.initialized) {
      checkCode(context, code, callback);
      return;
    }
    this.holder.storeCheckRequest(context, code, callback);
    this.holder.setCheckPending(true);
    retryInit(context);
  }

  @Override
  public void sendCode(
      Context context,
      String phoneNumber,
      String probeName,
      JSONObject customArgs,
      IGetVerificationCodeCallBack callback) {
    // customArgs may be null; org.json's put with a null value drops the key, so x is then absent.
    post(
        context,
        "/thirdParty/SDK/send.html",
        new SendCodeReplyCallback(this, context, callback),
        "m", phoneNumber, "n", probeName, "x", customArgs);
  }

  @Override
  public void checkCode(Context context, String code, ICheckVerificationCodeCallBack callback) {
    // The ids that the last successful send stored under d_e_3 and d_e_4 go along with the code;
    // before any send they default to empty strings.
    PrefsHelper prefs = PrefsHelper.getInstance(context);
    post(
        context,
        "/thirdParty/SDK/check.html",
        new CheckCodeReplyCallback(this, callback),
        "k", code, "v", prefs.getEncodedString("d_e_3", ""), "s", prefs.getEncodedString("d_e_4", ""));
  }

  /**
   * Sends a, d and the given key and value pairs, encrypted under data. A JSON build error is
   * reported as a failed request.
   */
  private static void post(
      Context context, String path, HttpUtils.RequestCallback callback, Object... pairs) {
    PrefsHelper prefs = PrefsHelper.getInstance(context);
    JSONObject params = new JSONObject();
    try {
      JSONObject reqJson = new JSONObject();
      reqJson.put("a", prefs.getEncodedString("d_e_1", ""));
      reqJson.put("d", prefs.getEncodedString("d_e", ""));
      // pairs must have even length, with each key followed by its value; sendCode's six arguments
      // give i = 0, 2, 4 and three entries.
      for (int i = 0; i < pairs.length; i += 2) reqJson.put((String) pairs[i], pairs[i + 1]);
      params.put("data", NativeCrypto.encryptWithKey(context, reqJson.toString()));
    } catch (JSONException e) {
      // This failure is reported synchronously on the calling thread, while HttpUtils reports its
      // results on the main looper.
      callback.requestFail();
      return;
    }
    HttpUtils.post(context, path, params, callback);
  }
}
