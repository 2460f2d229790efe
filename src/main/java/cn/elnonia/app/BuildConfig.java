package cn.elnonia.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.elnonia.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "longxiayun";
  public static final int VERSION_CODE = 300000017;
  public static final String VERSION_NAME = "0.3.17";
  public static final String AI_BFF_BASE_URL = "https://assistant.cloudphone.example";
  public static final String AI_BIZ_BASE_URL = "https://api.cloudphone.example";
  public static final boolean AI_RUNTIME_V2_ENABLED = false;
  public static final boolean AI_WORKSHOP_EXECUTION_V2_ENABLED = false;
  public static final String ALI_OSS_CDN = "https://file.cloudphone.example";
  public static final String H5_SERVER_URL = "https://api.cloudphone.example/";
  public static final String SERVER_URL = "https://api.cloudphone.example/";
}
