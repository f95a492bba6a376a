package com.cl253.smssdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cl253.smssdk.model.SdkRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POSTs JSON to the SMS platform on a background thread and calls back on the main thread. The
 * platform's address is the system property smssdk.server.
 */
public class HttpUtils {
  public interface RequestCallback {
    void requestSuccess(JSONObject response);

    void requestFail();
  }

  public static void post(Context context, String path, JSONObject params, RequestCallback callback) {
    SdkRequest request = new SdkRequest();
    request.context = context;
    request.data = params;
    request.callback = callback;
    String url = System.getProperty("smssdk.server", "http://127.0.0.1:8253") + path;
    new Thread(() -> execute(request, url)).start();
  }

  /**
   * A transport error, a status other than 2xx or a reply that is not JSON is requestFail.
   */
  private static void execute(SdkRequest request, String url) {
    JSONObject reply = null;
    try {
      HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
      try (OutputStream out = connection.getOutputStream()) {
        out.write(request.data.toString().getBytes(StandardCharsets.UTF_8));
      }
      if (connection.getResponseCode() / 100 == 2) {
        try (InputStream in = connection.getInputStream()) {
          reply = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
      }
    } catch (IOException | JSONException e) {
      SdkLogger.log("253_Sms_Sdk", "request fail: " + url + ", " + e);
    }
    JSONObject response = reply;
    new Handler(Looper.getMainLooper())
        .post(
            () -> {
              if (response != null) request.callback.requestSuccess(response);
              else request.callback.requestFail();
            });
  }
}
