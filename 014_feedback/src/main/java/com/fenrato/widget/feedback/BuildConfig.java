package com.fenrato.widget.feedback;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.fenrato.widget.feedback";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final String FLAVOR = "dev";
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "2015.2.721";
}
