package com.vellabex;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.vellabex.indoor";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "indoor";
  public static final int VERSION_CODE = 0;
  public static final String VERSION_NAME = "0.1.5";
}
