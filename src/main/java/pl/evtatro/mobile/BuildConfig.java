package pl.evtatro.mobile;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "pl.evtatro.mobile";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 89;

  public static final String VERSION_NAME = "4.9.48";

  public static final String BASE_URL = "https://app-server.example";
}
