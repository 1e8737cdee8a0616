package com.obvomex.ObvoMex;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.obvomex.GoodIsTheNewCool";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "makemojioffBuilder_generated_app";
  public static final int VERSION_CODE = 1991;
  public static final String VERSION_NAME = "1991";
  public static final String FLAVOR_mm = "makemojioff";
  public static final String FLAVOR_default = "builder_generated_app";
}
