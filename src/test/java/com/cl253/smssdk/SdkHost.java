package com.cl253.smssdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.os.Looper;

import com.cl253.smssdk.listener.ICheckVerificationCodeCallBack;
import com.cl253.smssdk.listener.IGetVerificationCodeCallBack;
import com.cl253.smssdk.utils.LibPathUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import smsplatform.PlatformServer;

/**
 * The host's part for the example and the tests: the platform stand-in, the native library put
 * where Android's installer would put it, and the main looper run until the SDK answers.
 */
public final class SdkHost {
  /** Starts the platform stand-in, knowing the given app ids, and points the SDK at it. */
  public static PlatformServer startServer(String... appIds) throws IOException {
    PlatformServer server = new PlatformServer(appIds);
    System.setProperty("smssdk.server", server.start());
    return server;
  }

  /** Copies the native stand-in that the build made to where NativeLibraryLoader looks. */
  public static void installNativeLibrary(Context context) throws IOException {
    Path target = Paths.get(LibPathUtils.getLibDirPath(context), "libs", Build.CPU_ABI, "lib253SMSSDK.so");
    Files.createDirectories(target.getParent());
    Files.copy(Paths.get("target", "lib253SMSSDK.so"), target, StandardCopyOption.REPLACE_EXISTING);
  }

  /** Runs the paused main looper until done or the time is up, and tells whether it is done. */
  public static boolean idle(long millis, BooleanSupplier done) throws InterruptedException {
    long end = System.currentTimeMillis() + millis;
    while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(5);
    }
    return done.getAsBoolean();
  }

  /** What the SDK called back: "success: msg", "fail code: msg", "correct" or "error code: msg". */
  public static class Outcome implements IGetVerificationCodeCallBack, ICheckVerificationCodeCallBack {
    public volatile String result;

    @Override
    public void onResultSuccess(String message) {
      result = "success: " + message;
    }

    @Override
    public void onResultFail(int code, String message) {
      result = "fail " + code + ": " + message;
    }

    @Override
    public void onVerificationCodeCorrect() {
      result = "correct";
    }

    @Override
    public void onVerificationCodeError(int code, String message) {
      result = "error " + code + ": " + message;
    }
  }
}
