package fenrelia.locker.blackHole;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "fenrelia.locker.blackHole";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "withAds";
  public static final int VERSION_CODE = 89;
  public static final String VERSION_NAME = "5.4.24";
}
