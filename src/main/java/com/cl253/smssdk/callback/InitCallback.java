package com.cl253.smssdk.callback;

public interface InitCallback {
  /**
   * InitResultCallback ignores isInited. Its reaction depends only on the holder's busy flag.
   */
  void fail(boolean isInited);

  void success(Object result);
}
