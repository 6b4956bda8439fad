/*
 * Tracks whether the app is running a new version by saving the build's version code in private
 * shared preferences, and finds a localized upgrade-notes HTML asset for that version.
 * appInitialised records the current code, and hasAppBeenUpgraded compares the stored code against
 * it, so calling appInitialised ends the upgrade state until the version code changes.
 */
package verbs.itipton.com.verbconjugationsandroid.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import verbs.itipton.com.verbconjugationsandroid.BuildConfig;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

public class UpgradeUtils
{
    public static void appInitialised(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences( AppUtils.getPreferencesKey(context), Context.MODE_PRIVATE );
        SharedPreferences.Editor prefEditor = preferences.edit();
        prefEditor.putInt( "LAST_INSTALL_VERSION", BuildConfig.VERSION_CODE );
        // apply() writes to disk in the background and reports no failure, but the in-memory value
        // changes at once.
        prefEditor.apply();
    }

    public static boolean hasAppBeenUpgraded(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences( AppUtils.getPreferencesKey(context), Context.MODE_PRIVATE );
        int lastInstalledVersion = preferences.getInt( "LAST_INSTALL_VERSION", -1 );
        // Any stored value other than this version code counts as an upgrade, including the -1
        // default on a first install.
        return ( lastInstalledVersion != BuildConfig.VERSION_CODE );
    }

    public static String getAppUpgradeFileForCurrentVersion(Context context)
    {
        String upgradeLang = "en";
        // Each branch prefix-matches the lowercased default language, and any language not listed
        // keeps "en".
        if ( Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("es") ) {
            upgradeLang = "es";
        } else if ( Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("it") ) {
            upgradeLang = "it";
        } else if ( Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("pt") ) {
            upgradeLang = "pt";
        } else if ( Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("fr") ) {
            upgradeLang = "fr";
        } else if ( Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("nl") ) {
            upgradeLang = "nl";
        } else if ( Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("tr") ) {
            upgradeLang = "tr";
        } else if ( Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault()).startsWith("de") ) {
            upgradeLang = "de";
        }
        // Example: version code 42 under a French locale gives "index_42_fr.html"; Locale.US keeps
        // the digits ASCII whatever the device locale.
        String fileName = String.format( Locale.US, "index_%d_%s.html", BuildConfig.VERSION_CODE, upgradeLang );

        try {
            // list("") covers only the top level of the assets folder, so the file must sit there.
            String[] assetList = context.getResources().getAssets().list("");
            if ( assetList != null && Arrays.asList( assetList ).contains(fileName) ) {
                return fileName;
            }
        }
        catch (IOException e) {
            Log.e( "VERBS", "Unable to read assets file", e );
        }

        // Null when no asset matches this version and language or listing failed; there is no
        // fallback to the English file.
        return null;
    }
}
