package com.telrevik.hugo.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.telrevik.hugo.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "QQ_01";
  public static final int VERSION_CODE = 10701;
  public static final String VERSION_NAME = "1.7.1";
}
