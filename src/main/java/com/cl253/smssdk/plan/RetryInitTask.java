/*
 * Runnable for one init retry. It restarts init with the presenter's stored user only when the
 * presenter isn't initialised and no retry is running. It sets busy first so that
 * InitResultCallback settles queued requests afterwards.
 */
package com.cl253.smssdk.plan;

import android.content.Context;

class RetryInitTask implements Runnable {
  final SMSSDKPlanPresenter presenter;

  private final Context context;

  RetryInitTask(SMSSDKPlanPresenter presenter, Context context) {
    this.presenter = presenter;
    this.context = context;
  }

  @Override
  public void run() {
    if (!this.presenter.initialized && !this.presenter.holder.busy) {
      this.presenter.holder.busy = true;
      this.presenter.start(this.context, this.presenter.user);
    }
  }
}
