/*
 * Callbacks for the end of SDK initialisation, implemented by PendingActionHolder.
 */
package com.cl253.smssdk.callback;

public interface PendingActionListener {
  void onInitSuccess();

  void onInitFail();
}
