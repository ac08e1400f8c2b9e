package com.veldalio.radio.core.network;

/** Build configuration constants of the network library module. */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String LIBRARY_PACKAGE_NAME = "com.veldalio.radio.core.network";
  public static final String APP_VERSION_NAME = "7.0.5.21";
}
