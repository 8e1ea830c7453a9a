package com.telmetro.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  // Not final: the agent build's start and tests (src/test) switch it on.
  public static boolean AGENT_APP = false;
  public static final String APPLICATION_ID = "com.hellotoitong.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "user";
  public static final int VERSION_CODE = 100;
  public static final String VERSION_NAME = "1.17.0";
  public static final String DEFAULT_API_URL = "https://service.example/api/v1/";
}
