package com.synoria.movement_detection;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.synoria.movement_detection";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "purchase";
  public static final int VERSION_CODE = 4022;
  public static final String VERSION_NAME = "4.0.2";
}
