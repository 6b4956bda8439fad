package verbs.itipton.com.verbconjugationsandroid;

/**
 * Automatic configuration of the App
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.spanishverbs";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "spanish_lite";
  public static final int VERSION_CODE = 137;
  public static final String VERSION_NAME = "3.10.1";
}
