/*
 * Bundles one HTTP request's JSON body, headers, phone, reply callback and context with its
 * creation time, retry flag, retry count and timeout in milliseconds.
 */
package com.cl253.smssdk.model;

import android.content.Context;

import com.cl253.smssdk.utils.HttpUtils;

import java.util.Map;

import org.json.JSONObject;

public class SdkRequest {
  public JSONObject data;

  public Map<String, String> headers;

  public String phone;

  public HttpUtils.RequestCallback callback;

  public Context context;

  public long createdAt;

  public boolean needsRetry;

  public int retryCount;

  public long timeoutMillis;
}
