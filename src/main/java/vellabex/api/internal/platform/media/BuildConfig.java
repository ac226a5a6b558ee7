package vellabex.api.internal.platform.media;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "vellabex.api.internal.platform.media";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "f500";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "0.1";
}
