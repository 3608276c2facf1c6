package com.fenrato.widget.list;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public final static String APPLICATION_ID = "com.fenrato.widget.list";
  public final static String BUILD_TYPE = "release";
  public final static String FLAVOR = "dev";
  public final static int VERSION_CODE = 14;
  public final static String VERSION_NAME = "2017.1.222";
}
