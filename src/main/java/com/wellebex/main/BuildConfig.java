package com.wellebex.main;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.wellebex.main";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 56995;
    public static final String VERSION_NAME = "6.3.6.1";
}
