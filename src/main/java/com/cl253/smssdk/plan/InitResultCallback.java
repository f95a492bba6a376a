/*
 * Settles an init attempt for SMSSDKPlanPresenter. Success marks the presenter initialised.
 * Failure either starts a retry or ends the retry already running, depending on the holder's busy
 * flag.
 */
package com.cl253.smssdk.plan;

import android.content.Context;

import com.cl253.smssdk.callback.InitCallback;
import com.cl253.smssdk.utils.SdkLogger;

class InitResultCallback implements InitCallback {
  final SMSSDKPlanPresenter presenter;

  private final Context context;

  InitResultCallback(SMSSDKPlanPresenter presenter, Context context) {
    this.presenter = presenter;
    this.context = context;
  }

  @Override
  public void success(Object obj) {
    this.presenter.initialized = true;
    // busy is true while a retry that RetryInitTask set running is in progress. Only then are
    // queued requests replayed.
    if (this.presenter.holder.busy) this.presenter.holder.onInitSuccess();
  }

  @Override
  public void fail(boolean isInited) {
    // If a retry was already running, the queued requests fail with 901. Otherwise the first
    // failure asks the presenter to retry.
    if (this.presenter.holder.busy) {
      SdkLogger.log("253_Sms_Sdk", "sdk init fail, retry fail...");
      this.presenter.holder.onInitFail();
    } else {
      SdkLogger.log("253_Sms_Sdk", "sdk init fail, start retry...");
      this.presenter.retryInit(this.context);
    }
  }
}
