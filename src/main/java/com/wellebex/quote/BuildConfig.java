package com.wellebex.quote;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean isDebug = false;
  public static final String applicationId = "com.wellebex.quote";
  public static final String buildType = "release";
  public static final String flavor = "";
  public static final int versionCode = 56995;
  public static final String versionName = "6.3.6.1";
}
