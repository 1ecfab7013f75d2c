package tw.zallevia.voler;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "tw.zallevia.voler";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2026072417;
  public static final String VERSION_NAME = "5.1.2";
  public static final boolean CRASHLYTICS_ENABLED = true;
}
