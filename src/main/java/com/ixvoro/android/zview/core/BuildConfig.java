package com.ixvoro.android.zview.core;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.ixvoro.android.zview.core";
  public static final String BUILD_TYPE = "release";
  public static final boolean ENABLE_LOG_ANALYSIS = true;
  public static final String VERSION_NAME = "2.8.0";
}
