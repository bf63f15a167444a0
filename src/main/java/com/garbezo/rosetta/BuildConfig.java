package com.garbezo.rosetta;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  @Deprecated
  public static final String APPLICATION_ID = "com.garbezo.rosetta";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 202111292;
  public static final String VERSION_NAME = "2.0.3";
  public static final String LIBRARY_PACKAGE_NAME = "com.garbezo.rosetta";
}
