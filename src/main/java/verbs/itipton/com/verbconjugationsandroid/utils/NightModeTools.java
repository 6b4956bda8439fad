/*
 * Applies a stored night-mode string ("YES", "NO", "FOLLOW_SYSTEM" or "AUTO") to AppCompat, either
 * for one activity through its delegate or as the process-wide default, and reports whether night
 * mode counts as on. "AUTO" is treated like "FOLLOW_SYSTEM", and any other string leaves the
 * current mode unchanged.
 */
package verbs.itipton.com.verbconjugationsandroid.utils;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import verbs.itipton.com.verbconjugationsandroid.R;

public class NightModeTools {
    public static void setNightModeForActivity(AppCompatActivity activity, String nightMode) {
        // nightMode must not be null, since a switch on a null String throws NullPointerException.
        switch (nightMode) {
            case "YES":
                activity.getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            case "NO":
                activity.getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case "FOLLOW_SYSTEM":
            case "AUTO":
                activity.getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                break;
        }
    }

    public static void setNightModeForApp(AppCompatActivity activity, String nightMode, boolean recreate) {
        switch (nightMode) {
            case "YES":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            case "NO":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case "FOLLOW_SYSTEM":
            case "AUTO":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                break;
        }
        // Recreating restarts the activity so the new default applies to it immediately rather
        // than on its next start.
        if (recreate) {
            activity.recreate();
        }
    }

    public static boolean isNightModeEnabledForApp(Context context) {
        // A night-qualified resource value means night resources are already in use, so that
        // counts as enabled without reading the preference.
        if (context.getResources().getBoolean(R.bool.is_night_mode)) {
            return true; // enabled locally
        }
        String nightMode = context.getSharedPreferences(AppUtils.getPreferencesKey(context), Context.MODE_PRIVATE).getString("night_mode_language", "");
        // "FOLLOW_SYSTEM" and "AUTO" count as enabled whatever the system setting is; a missing
        // preference ("") counts as disabled.
        switch (nightMode) {
            // Should probably fix these up
            case "YES":
            case "FOLLOW_SYSTEM":
            case "AUTO":
                return true;
        }
        return false;
    }
}
