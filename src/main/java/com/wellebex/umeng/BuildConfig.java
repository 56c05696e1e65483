package com.wellebex.umeng;

public final class BuildConfig {
  public static final boolean debug = false;
  public static final String applicationId = "com.wellebex.umeng";
  public static final String buildType = "release";
  public static final String flavor = "";
  public static final int versionCode = 56995;
  public static final String versionName = "6.3.6.1";
}
