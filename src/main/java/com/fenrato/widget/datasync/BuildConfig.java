package com.fenrato.widget.datasync;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String PACKAGE_NAME = "com.fenrato.widget.datasync";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "dev";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "2014.2.1003";
}
