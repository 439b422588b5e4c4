package jp.torbetra.nensho;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "jp.torbetra.nensho_eng";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "us_flavor";
  public static final int VERSION_CODE = 141;
  public static final String VERSION_NAME = "5.6.4";
}
