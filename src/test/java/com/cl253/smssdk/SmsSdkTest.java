/*
 * Runs the SDK end to end under Robolectric against a PlatformServer started for each test, with
 * the native library copied into place first. The helpers wrap each public SmsSdk call and run the
 * main looper until a callback or pref shows a result, so assertions compare Outcome strings. The
 * tests cover init storing keys and sending one feature report, refused inits, a single retry,
 * send and check round trips, server and transport errors, the 901 replies without init, a send
 * made during init, and the debug switch.
 */
package com.cl253.smssdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

import com.cl253.smssdk.utils.LibPathUtils;
import com.cl253.smssdk.utils.PrefsHelper;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import smsplatform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class SmsSdkTest {
  private static final String PHONE = "13800138000";

  private final Context app = RuntimeEnvironment.getApplication();

  private PlatformServer server;

  @Before
  public void setUp() throws Exception {
    server = SdkHost.startServer("app-1");
    SdkHost.installNativeLibrary(app);
  }

  @After
  public void tearDown() {
    server.stop();
  }

  /**
   * An absent key reads as an empty string.
   */
  private String pref(String key) {
    return PrefsHelper.getInstance(app).getEncodedString(key, "");
  }

  private void initSdk() throws Exception {
    SmsSdk.init(app, "app-1", "key-1");
    // A nonempty d_e is the sign of a finished init, since VersionReplyCallback writes it only on
    // success.
    assertTrue(SdkHost.idle(5000, () -> !pref("d_e").isEmpty()));
  }

  private String send(String phone) throws Exception {
    SdkHost.Outcome outcome = new SdkHost.Outcome();
    SmsSdk.sendVerificationCode(app, phone, "probe", null, outcome);
    // If no callback arrives within five seconds, null is returned and the caller's assertion
    // fails on it.
    SdkHost.idle(5000, () -> outcome.result != null);
    return outcome.result;
  }

  private String check(String code) throws Exception {
    SdkHost.Outcome outcome = new SdkHost.Outcome();
    SmsSdk.checkVerificationCode(app, code, outcome);
    SdkHost.idle(5000, () -> outcome.result != null);
    return outcome.result;
  }

  @Test
  public void initStoresTheKeysAndSendsOneFeatureReport() throws Exception {
    initSdk();
    // The report is scheduled after init succeeds, with the rules delay, so this waits separately
    // until exactly one report has arrived.
    assertTrue(SdkHost.idle(5000, () -> server.reports().size() == 1));
    // d_e_1 and d_e_2 hold the app id and key that were passed to init.
    assertEquals("app-1", pref("d_e_1"));
    assertEquals("key-1", pref("d_e_2"));
    assertFalse(pref("s_r_a_k").isEmpty());
    JSONObject report = server.reports().get(0);
    assertEquals("app-1", report.getString("a"));
    assertEquals(Build.MODEL, report.getString("m"));
  }

  @Test
  public void initWithoutAppKeyLibraryOrNetworkSendsNothing() throws Exception {
    // Three refused inits in turn: an empty app key, a deleted native library, then no active
    // network.
    SmsSdk.init(app, "app-1", "");
    assertEquals("", pref("d_e_1"));
    Files.delete(Paths.get(LibPathUtils.getLibDirPath(app), "libs", Build.CPU_ABI, "lib253SMSSDK.so"));
    SmsSdk.init(app, "app-1", "key-1");
    assertEquals("", pref("d_e_1"));
    SdkHost.installNativeLibrary(app);
    // With null network info, NetUtil.isNetworkAvailable returns false.
    shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    SmsSdk.init(app, "app-1", "key-1");
    // Runs the looper for 300 ms with a condition that never holds, giving any queued request time
    // to reach the server.
    SdkHost.idle(300, () -> false);
    assertEquals(0, server.requests("status.html"));
  }

  @Test
  public void unknownAppIsRetriedOnceThenFails() throws Exception {
    SmsSdk.init(app, "unknown-app", "key-1");
    // Two status requests: the first init and the one retry posted by InitResultCallback.
    assertTrue(SdkHost.idle(5000, () -> server.requests("status.html") == 2));
    // The retry runs with the holder busy, so its failure goes to onInitFail and no third request
    // should follow within this extra wait.
    SdkHost.idle(300, () -> false);
    assertEquals(2, server.requests("status.html"));
    // A failed init never writes d_e.
    assertEquals("", pref("d_e"));
  }

  @Test
  public void sendTextsACodeAndStoresItsIds() throws Exception {
    initSdk();
    assertEquals("success: send message success", send(PHONE));
    assertNotNull(server.lastCode(PHONE));
    // A successful send overwrites d_e_3 and d_e_4 with the ids from the reply.
    assertFalse(pref("d_e_3").isEmpty());
    assertFalse(pref("d_e_4").isEmpty());
  }

  @Test
  public void checkAcceptsTheCodeThatWasTexted() throws Exception {
    initSdk();
    send(PHONE);
    // The check sends the ids stored by the send just before it.
    assertEquals("correct", check(server.lastCode(PHONE)));
  }

  @Test
  public void serverErrorsReachTheCallbacks() throws Exception {
    initSdk();
    // The server's ret and msg for an empty phone number are passed straight to onResultFail.
    assertEquals("fail 202: invalid phone number", send(""));
    // Sending first stores fresh ids, so the wrong code is what gets rejected.
    send(PHONE);
    assertEquals("error 301: wrong verification code", check("12345"));
  }

  @Test
  public void requestsFailWhenTheServerIsDown() throws Exception {
    initSdk();
    // Stopping the server after init makes both requests fail in transport, giving requestFail's
    // codes 3003 and 4003.
    server.stop();
    assertEquals("fail 3003: 253_sms_sdk send verification code fail", send(PHONE));
    assertEquals("error 4003: 253_sms_sdk check verification code fail", check("123456"));
  }

  @Test
  public void requestsBeforeAnyInitFailWith901() throws Exception {
    // With no init call at all, both callbacks receive code 901.
    assertEquals("fail 901: SDK initialise fail,send message fail", send(PHONE));
    assertEquals("error 901: SDK initialise fail,check message code fail", check("123456"));
  }

  @Test
  public void sendBeforeInitHasSucceededIsReplayedAfterIt() throws Exception {
    // The send is made without waiting for init, yet it still succeeds and the server texts a
    // code.
    SmsSdk.init(app, "app-1", "key-1");
    assertEquals("success: send message success", send(PHONE));
    assertNotNull(server.lastCode(PHONE));
  }

  @Test
  public void setDebugTurnsTheLogLinesOffAndOn() throws Exception {
    SmsSdk.setDebug(false);
    send(PHONE);
    // With debug off, nothing is logged under 253_Sms_Sdk.
    assertTrue(ShadowLog.getLogsForTag("253_Sms_Sdk").isEmpty());
    SmsSdk.setDebug(true);
    send(PHONE);
    // ShadowLog keeps lines across the test, so a nonempty list here means lines were logged after
    // debug was turned on.
    assertFalse(ShadowLog.getLogsForTag("253_Sms_Sdk").isEmpty());
  }
}
