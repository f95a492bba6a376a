/*
 * Keeps one send request and one check request that arrive while initialisation is still running,
 * and settles them when init ends. The store methods record the arguments, and the set...Pending
 * methods mark each request as waiting. onInitSuccess replays waiting requests through the
 * VerificationCodeSender, and onInitFail answers them with code 901. Each store overwrites the
 * earlier fields, so only the latest request of each kind survives.
 */
package com.cl253.smssdk.plan;

import android.content.Context;

import com.cl253.smssdk.callback.PendingActionListener;
import com.cl253.smssdk.callback.VerificationCodeSender;
import com.cl253.smssdk.listener.ICheckVerificationCodeCallBack;
import com.cl253.smssdk.listener.IGetVerificationCodeCallBack;

import org.json.JSONObject;

public class PendingActionHolder implements PendingActionListener {
  /**
   * Set by RetryInitTask; InitResultCallback reads it to choose between settling and retrying.
   * Both settle methods clear it first.
   */
  public boolean busy = false;

  private String phone;

  private String probeName;

  private JSONObject customArgs;

  private boolean sendPending = false;

  private IGetVerificationCodeCallBack sendCallback;

  private String checkCode;

  /**
   * Both request kinds share this field, so whichever was stored last supplies the context for
   * both replays.
   */
  private Context context;

  private boolean checkPending = false;

  private ICheckVerificationCodeCallBack checkCallback;

  private VerificationCodeSender sender;

  public void storeSendRequest(
      Context context,
      String phoneNumber,
      String probeName,
      JSONObject customArgs,
      IGetVerificationCodeCallBack callback) {
    this.context = context;
    this.phone = phoneNumber;
    this.probeName = probeName;
    this.customArgs = customArgs;
    this.sendCallback = callback;
  }

  public void storeCheckRequest(Context context, String code, ICheckVerificationCodeCallBack callback) {
    this.context = context;
    this.checkCode = code;
    this.checkCallback = callback;
  }

  /**
   * Storing a request doesn't mark it. The settle methods act only on a request whose flag is
   * true.
   */
  public void setSendPending(boolean isPending) {
    this.sendPending = isPending;
  }

  public void setCheckPending(boolean isCheckPending) {
    this.checkPending = isCheckPending;
  }

  public void setSender(VerificationCodeSender sender) {
    this.sender = sender;
  }

  @Override
  public void onInitSuccess() {
    this.busy = false;
    if (this.sendPending) {
      // The flag is cleared even when no sender is set; the stored request is then dropped with no
      // callback.
      this.sendPending = false;
      if (this.sender != null)
        this.sender.sendCode(
            this.context, this.phone, this.probeName, this.customArgs, this.sendCallback);
    }
    if (this.checkPending) {
      this.checkPending = false;
      if (this.sender != null)
        this.sender.checkCode(this.context, this.checkCode, this.checkCallback);
    }
  }

  @Override
  public void onInitFail() {
    this.busy = false;
    if (this.sendPending) {
      this.sendPending = false;
      // Needs no sender: the failure goes straight to the callback stored with the request.
      this
          .sendCallback
          .onResultFail(901, "SDK initialise fail,send message fail");
    }
    if (this.checkPending) {
      this.checkPending = false;
      this
          .checkCallback
          .onVerificationCodeError(
              901, "SDK initialise fail,check message code fail");
    }
  }
}
