/*
 * Carries the app credentials and the native device key and signature that init posts.
 */
package com.cl253.smssdk.model;

public class UserInfo {
  public String appId;

  public String appKey;

  public String deviceKey;

  public String signature;
}
