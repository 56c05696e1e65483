package com.wellebex.common;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.wellebex.common";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  //标准版本号（只有数字）
  public static final int VERSION_CODE = 56995;
  //显示的版本号
  public static final String VERSION_NAME = "6.3.6.1";
}
