/*
 * Walks through init, one send and two checks against a local PlatformServer, printing each
 * result.
 */
package com.cl253.smssdk;

import android.content.Context;

import com.cl253.smssdk.utils.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import smsplatform.PlatformServer;

/**
 * What an app does with the SDK, against the stand-ins: mvn -B test -Dtest=SmsSdkExample
 * [-Dphone=13800138000]. The SDK's own log lines are printed too.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsSdkExample {
  @Test
  public void run() throws Exception {
    // The phone number can be set with -Dphone and otherwise defaults to 13800138000.
    String phone = System.getProperty("phone", "13800138000");
    Context app = RuntimeEnvironment.getApplication();
    // Robolectric's Log calls are echoed to standard output.
    ShadowLog.stream = System.out;
    PlatformServer server = SdkHost.startServer("demo-app");
    SdkHost.installNativeLibrary(app);
    try {
      SmsSdk.init(app, "demo-app", "demo-key");
      PrefsHelper prefs = PrefsHelper.getInstance(app);
      // Waits up to five seconds for a nonempty d_e, which VersionReplyCallback writes only after
      // a successful version reply.
      boolean initialised = SdkHost.idle(5000, () -> !prefs.getEncodedString("d_e", "").isEmpty());
      System.out.println("init: " + (initialised ? "success" : "fail"));

      SdkHost.Outcome sent = new SdkHost.Outcome();
      SmsSdk.sendVerificationCode(app, phone, "example", null, sent);
      SdkHost.idle(5000, () -> sent.result != null);
      System.out.println("send to " + phone + ": " + sent.result);

      // lastCode reads the code the server texted to that phone, so the first check uses it and
      // 12345 serves as the wrong code.
      String code = server.lastCode(phone);
      System.out.println("the phone got: " + code);
      for (String typed : new String[] {code, "12345"}) {
        SdkHost.Outcome checked = new SdkHost.Outcome();
        SmsSdk.checkVerificationCode(app, typed, checked);
        SdkHost.idle(5000, () -> checked.result != null);
        System.out.println("check " + typed + ": " + checked.result);
      }
    } finally {
      // Stopped in finally so a failed step does not leave the server running.
      server.stop();
    }
  }
}
