/*
 * Static helpers that work out the app's behaviour from its package name. They decide which
 * language edition is running, which SharedPreferences file holds its settings, which speech
 * locale to use, which companion package (the name plus ".pro") to look for, and which store the
 * app came from. The helpers chain together. getLocale reads the "audio_version" preference from
 * the file named by getPreferencesKey and falls back to getDefaultAudioCountryVersion.
 * shouldShowAds combines isPro, the consent status and a reward timestamp.
 * getDatabaseFieldNameForLanguageCode falls from a saved preference to the device locale and then
 * to getLanguageField. Apart from the public ENABLE_ADS flag, nothing is cached, so every call
 * re-reads the package name or the preferences.
 */
package verbs.itipton.com.verbconjugationsandroid.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.Toast;

import com.google.android.gms.ads.AdSize;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import java.util.Locale;

import verbs.itipton.com.verbconjugationsandroid.R;

public class AppUtils {
    public static boolean ENABLE_ADS = true;

    /**
     * Supplies the value getLocale uses when no "audio_version" is stored. For example, a package
     * name containing "spanish" yields "castilian", which getLocale turns into es_ES. Editions
     * without a regional choice get "". Portuguese is tested before Spanish and English, so if a
     * name contains more than one language word, the first match in this order wins.
     */
    public static String getDefaultAudioCountryVersion(final Context context) {
        if (hasAudioCountryVersion(context)) {
            if (isPortuguese(context)) {
                return "portugal";
            } else if (isSpanish(context)) {
                return "castilian";
            } else if (isEnglish(context)) {
                return "british";
            }
        }
        return "";
    }

    /**
     * True only for the three editions whose speech locale depends on a country variant, which are
     * the same three that getDefaultAudioCountryVersion can map.
     */
    public static boolean hasAudioCountryVersion(final Context context) {
        return AppUtils.isSpanish(context) || AppUtils.isPortuguese(context) || AppUtils.isEnglish(context);
    }

    public static boolean isLandscape(Context context) {
        // The value comes from a boolean resource, so it follows whichever resource qualifier
        // matches the current configuration rather than a measured screen orientation.
        return context.getResources().getBoolean(R.bool.has_two_panes_landscape);
    }

    public static boolean isGerman(Context context) {
        // Each language check is a plain substring test on the package name, so several can be
        // true at once; each caller's if-chain picks one by its own order.
        return context.getPackageName().contains("german");
    }

    public static boolean isFrench(Context context) {
        return context.getPackageName().contains("french");
    }

    public static boolean isSpanish(Context context) {
        return context.getPackageName().contains("spanish");
    }

    public static boolean isItalian(Context context) {
        return context.getPackageName().contains("italian");
    }

    public static boolean isEnglish(Context context) {
        return context.getPackageName().contains("english");
    }

    public static boolean isPortuguese(Context context) {
        return context.getPackageName().contains("portuguese");
    }

    /**
     * @return returns specific locale (for specific country) for the selected lang
     */
    public static Locale getLocale(final Context context) {
        // Country-specific form of the locale, with the regional variant chosen from the stored
        // audio version.
        return getLocale(context, false);
    }

    /**
     * @return returns the locale for the selected lang; language only if languageOnly is set
     */
    public static Locale getLocale(final Context context, final boolean languageOnly) {
        // Uses the same preference file as the other helpers; a stored "audio_version" overrides
        // the edition default computed from the package name.
        final SharedPreferences settings = context.getSharedPreferences(getPreferencesKey(context), Context.MODE_PRIVATE);
        final String audioCountryVersion = settings.getString("audio_version", AppUtils.getDefaultAudioCountryVersion(context));

        // Editions are tested English first; if the package name contains none of the six language
        // words, the method reaches the final return and gives null.
        if (isEnglish(context)) {
            if (languageOnly) {
                return Locale.ENGLISH;
            }

            // Only the exact value "us" selects American English; any other stored value,
            // including "", leads to en_GB.
            if ("us".equals(audioCountryVersion)) {
                return new Locale("en", "US");
            }

            // defaults to British
            return new Locale("en", "GB");
        } else if (isFrench(context)) {
            // French ignores both languageOnly and the audio version and always returns the bare
            // language.
            return Locale.FRENCH; // Currently language only
        } else if (isGerman(context)) {
            if (languageOnly) {
                return Locale.GERMAN;
            }
            return new Locale("de", "DE");// Currently always germany
        } else if (isItalian(context)) {
            if (languageOnly) {
                return Locale.ITALIAN;
            }
            return new Locale("it", "IT");// Currently always italy
        } else if (isPortuguese(context)) {
            if (languageOnly) {
                return new Locale("pt");
            }

            // Only "brazil" selects pt_BR; with no stored value the default "portugal" leads to
            // pt_PT.
            if ("brazil".equals(audioCountryVersion)) {
                return new Locale("pt", "BR");
            }

            // defaults to Portugal
            return new Locale("pt", "PT");
        } else if (isSpanish(context)) {
            if (languageOnly) {
                return new Locale("es");
            }

            // Because the Spanish default is "castilian", an edition with nothing stored gets
            // es_ES; es_MX results only from some other stored value.
            if ("castilian".equals(audioCountryVersion)) {
                return new Locale("es", "ES"); // Castilian
            }

            // defaults to Latin America
            return new Locale("es", "MX");
        }
        // Reached only when no edition matched, so callers must cope with a null locale.
        return null;
    }

    public static boolean isProAppInstalled(final Context context) {
        // An app whose own package name counts as pro reports true without any package lookup.
        if (isPro(context)) {
            return true;
        }

        final PackageManager packageManager = context.getPackageManager();
        final String packageName = getProPackageName(context);
        try {
            // The lookup throws NameNotFoundException when the "<package>.pro" name is not known
            // to the package manager, which is mapped to false.
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The return value tells the caller whether a dialog was shown. It is false when no pro
     * package is found, so the caller can take its own path instead.
     */
    public static boolean showProAppPopupIfInstalled(final Context context) {
        if (!isProAppInstalled(context)) {
            return false;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.pro_installed_title));
        builder.setMessage(context.getString(R.string.pro_installed_message));
        builder.setPositiveButton(context.getString(R.string.pro_installed_open), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Goes through launchProAppIfInstalled, which checks for the package again at the
                // moment the button is tapped.
                launchProAppIfInstalled(context);
            }
        });
        builder.setNegativeButton(context.getString(R.string.pro_installed_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        final AlertDialog alert = builder.create();
        alert.show();
        return true;
    }

    public static void launchProAppIfInstalled(final Context context) {
        if (isProAppInstalled(context)) {
            final String packageName = getProPackageName(context);
            final PackageManager packageManager = context.getPackageManager();
            // getLaunchIntentForPackage returns null for a package without a launcher activity; in
            // that case nothing is started and no error is shown.
            final Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            if (intent != null) {
                context.startActivity(intent);
            }
        }
    }

    public static AdSize getAdSize(Activity activity) {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // Converts the width from pixels to density-independent units. For example, 1080 px at
        // density 2.625 gives 411.43, truncated by the cast to 411 dp.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity,
                (int) (outMetrics.widthPixels / outMetrics.density));
    }

    /**
     * Maps each edition to a fixed preference file name, testing German, French, Spanish,
     * Portuguese, English and then Italian. Other packages use their own name. Every settings read
     * in these helpers goes through this name, so changing a returned string would leave existing
     * saved settings in a file that is no longer read.
     */
    public static String getPreferencesKey(final Context context) {
        final String packageName = context.getPackageName();

        if (packageName.contains("german")) {
            return "com.example.gv";
        } else if (packageName.contains("french")) {
            return "com.example.fv";
        } else if (packageName.contains("spanish")) {
            return "com.example.sv";
        } else if (packageName.contains("portuguese")) {
            return "com.example.pv";
        } else if (packageName.contains("english")) {
            return "com.example.ev";
        } else if (packageName.contains("italian")) {
            return "com.example.iv";
        }

        return packageName;
    }

    public static boolean isAmazon(final Context context) {
        // True on Kindle hardware, or on any device where the Amazon store installed the app.
        return isKindle() || isInstalledFromAmazon(context);
    }

    public static boolean isKindle(){
        // Requires the manufacturer to be exactly "Amazon" and the model to be either "Kindle
        // Fire" or a name starting with "KF".
        return Build.MANUFACTURER.equals("Amazon") && (Build.MODEL.equals("Kindle Fire") || Build.MODEL.startsWith("KF"));
    }

    public static boolean isInstalledFromAmazon(final Context context) {
        final PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return false;
        } else if ("com.amazon.venezia".equals(packageManager.getInstallerPackageName(context.getPackageName()))) {
            return true;
        }
        return false;
    }

    public static boolean isPro(final Context context)
    {
        // Lowercases with the device locale and then looks for "pro" anywhere in the name; a name
        // built by getProPackageName always matches.
        final String packageName = context.getPackageName().toLowerCase(Locale.getDefault());
        if (packageName.contains("pro")) {
            return true;
        }
        return false;
    }

    /**
     * Three gates are checked in order: a pro app never shows ads, then ads need consent from the
     * messaging platform, then an active reward period suppresses them.
     */
    public static boolean shouldShowAds(final Context context) {

        if (AppUtils.isPro(context)) {
            return false;
        }

        final ConsentInformation consentInformation = UserMessagingPlatform
                .getConsentInformation(context);

        if (!consentInformation.canRequestAds()) {
            return false;
        }

        final SharedPreferences settings = context.getSharedPreferences(getPreferencesKey(context), Context.MODE_PRIVATE);
        // A missing timestamp defaults to the time of this read. The later now on the next line is
        // never earlier, so with nothing stored ads are allowed. A stored value of now + 3,600,000
        // ms suppresses ads for one hour.
        final long validUntil = settings.getLong("reward_ad_finish_timestamp", System.currentTimeMillis());

        if (validUntil > System.currentTimeMillis()) {
            return false;
        }

        return true;
    }

    public static String getAppStoreURL(final Context context)
    {
        final boolean isAmazonInstalled = AppUtils.isAmazon(context);
        final String packageName = getProPackageName(context);

        if (isAmazonInstalled) {
            return String.format("amzn://apps/android?p=%s", packageName);
        }

        return String.format("market://details?id=%s", packageName);
    }

    public static String getWebURL(final Context context)
    {
        final String packageName = getProPackageName(context);
        // Always a Play Store web page, whatever store installed the app.
        return String.format("http://play.google.com/store/apps/details?id=%s", packageName);
    }

    public static boolean isNotKindleButInstalledFromAmazon(final Context context) {
        // True only for an Amazon-store install on hardware that isKindle does not recognise.
        return !isKindle() && isInstalledFromAmazon(context);
    }

    public static String getProPackageName(final Context context) {
        return String.format("%s.pro", context.getPackageName());
    }

    public static boolean isIntentAvailable(final Context context, final Intent intent) {
        // MATCH_DEFAULT_ONLY limits the result to activities that accept the default category,
        // which is what a plain startActivity call would resolve against.
        return !context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                .isEmpty();
    }

    /**
     * Only ActivityNotFoundException is caught and turned into a toast plus false; any other
     * exception from startActivity propagates.
     */
    public static boolean safeStartActivity(final Context context, final Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (final ActivityNotFoundException ex) {
            Toast.makeText(context, R.string.no_app_to_handle_action, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Resolves which language's translation column to read, in three tiers. The
     * "translation_language" preference, an ISO code defaulting to "", comes first. If it is empty
     * or unknown, the device locale's language is used. If that is also unmatched, the edition
     * language is used. For example, nothing stored on a device with locale es_MX gives "spanish".
     */
    public static String getDatabaseFieldNameForLanguageCode(final Context context) {
        final SharedPreferences settings = context.getSharedPreferences(getPreferencesKey(context), Context.MODE_PRIVATE);
        final String languageCode = settings.getString("translation_language", "");
        if ("en".equals(languageCode)) {
            return "english";
        } else if ("fr".equals(languageCode)) {
            return "french";
        } else if ("de".equals(languageCode)) {
            return "german";
        } else if ("es".equals(languageCode)) {
            return "spanish";
        } else if ("pt".equals(languageCode)) {
            return "portuguese";
        } else if ("it".equals(languageCode)) {
            return "italian";
        } else if ("nl".equals(languageCode)) {
            return "dutch";
        } else if ("ar".equals(languageCode)) {
            return "arabic";
        } else if ("tr".equals(languageCode)) {
            return "turkish";
        } else if ("da".equals(languageCode)) {
            return "danish";
        } else if ("sv".equals(languageCode)) {
            return "swedish";
        } else if ("nb".equals(languageCode)) {
            return "norwegian";
        } else if ("fi".equals(languageCode)) {
            return "finnish";
        } else if ("hu".equals(languageCode)) {
            return "hungarian";
        } else if ("el".equals(languageCode)) {
            return "greek";
        } else if ("pl".equals(languageCode)) {
            return "polish";
        } else if ("fa".equals(languageCode)) {
            return "persian";
        } else if ("sk".equals(languageCode)) {
            return "slovak";
        } else if ("cs".equals(languageCode)) {
            return "czech";
        }

        // Attempt to find a secondary language
        if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("es")) {
            return "spanish";
        } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("it")) {
            return "italian";
        } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("pt")) {
            return "portuguese";
        } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("fr")) {
            return "french";
        } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("de")) {
            return "german";
        } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("nl")) {
            return "dutch";
        } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("en")) {
            return "english";
        } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("ar")) {
            return "arabic";
        } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("tr")) {
            return "turkish";
        } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("da")) {
            return "danish";
        } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("sv")) {
            return "swedish";
        } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("nb")) {
            return "norwegian";
        } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("fi")) {
            return "finnish";
        } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("hu")) {
            return "hungarian";
        } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("el")) {
            return "greek";
        } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("pl")) {
            return "polish";
        } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("fa")) {
            return "persian";
        } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("sk")) {
            return "slovak";
        } else if (Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("cs")) {
            return "czech";
        }

        // Last resort when neither the preference nor the device language is in either list.
        return getLanguageField(context);
    }

    public static String getLanguageField(Context context) {
        // Unlike getLocale, this never returns null: Italian is tested first, and any package
        // matching none of the five words is treated as English.
        if (isItalian(context)) {
            return "italian";
        } else if (isPortuguese(context)) {
            return "portuguese";
        } else if (isFrench(context)) {
            return "french";
        } else if (isGerman(context)) {
            return "german";
        } else if (isSpanish(context)) {
            return "spanish";
        }
        return "english";
    }
}
