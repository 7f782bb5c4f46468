package com.ixvoro.android.zview.decoder.barfinder;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.ixvoro.android.zview.decoder.barfinder";
  public static final String BUILD_TYPE = "release";
  public static final String BARFINDER_FLAVOUR = "free";
  public static final String VERSION_NAME = "2.8.0";
}
