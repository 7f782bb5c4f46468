package com.ixvoro.android.zview.manager;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.ixvoro.android.zview.manager";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.8.0";
  public static final boolean ENABLE_ANALYSIS = true;
  public static final boolean ENABLE_COLLECTION = true;
}
