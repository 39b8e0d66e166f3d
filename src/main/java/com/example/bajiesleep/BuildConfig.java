package com.example.bajiesleep;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.bajiesleep";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2024122001;
  public static final String VERSION_NAME = "3.1.9";
  public static final String UTSVersion = "37303539314231";
  public static final String OAK = "18e507fe59d7ef15ecfd1198aa3e108a1";
}
