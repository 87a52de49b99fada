package com.tortarel.juhuotong.speed;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.tortarel.juhuotong.speed";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tx";
  public static final int VERSION_CODE = 21099;
  public static final String VERSION_NAME = "1.9.9";
  public static final String BUILD_TIME = "2026-08-31 14:00";
  public static final String BUGLY_ID = "YOUR_BUGLY_APP_ID";
}
