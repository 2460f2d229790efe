package cn.elnonia.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.elnonia.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "longxiayun";
  public static final int VERSION_CODE = 300000017;
  public static final String VERSION_NAME = "0.3.17";
  public static final String AI_BFF_BASE_URL = host("https://assistant.cloudphone.example");
  public static final String AI_BIZ_BASE_URL = host("https://api.cloudphone.example");
  public static final boolean AI_RUNTIME_V2_ENABLED = false;
  public static final boolean AI_WORKSHOP_EXECUTION_V2_ENABLED = false;
  public static final String ALI_OSS_CDN = host("https://file.cloudphone.example");
  public static final String H5_SERVER_URL = host("https://api.cloudphone.example/");
  public static final String SERVER_URL = host("https://api.cloudphone.example/");

  /**
   * Returns url with its scheme://host[:port] replaced by the system property "app.server"
   * (e.g. "http://127.0.0.1:43210") when that property is set, else url unchanged. A ws/wss url
   * keeps a WebSocket scheme.
   */
  public static String host(String url) {
    String server = System.getProperty("app.server");
    int start = url == null ? -1 : url.indexOf("://");
    if (server == null || server.isEmpty() || start < 0) return url;
    int end = start + 3;
    while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) end++;
    server = server.replaceAll("/+$", "");
    if (url.startsWith("ws")) server = server.replaceFirst("^http", "ws");
    return server + url.substring(end);
  }
}
