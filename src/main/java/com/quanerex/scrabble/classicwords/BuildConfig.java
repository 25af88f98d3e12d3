package com.quanerex.scrabble.classicwords;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final Boolean IS_PRO_VERSION = false;
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.quanerex.scrabble.classicwords";
  public static final String APP_ID_FOR_STORE = "com.quanerex.scrabble.classicwords";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "free_flavor";
  public static final int VERSION_CODE = 1113;
  public static final String VERSION_NAME = "2.9.1";
}
