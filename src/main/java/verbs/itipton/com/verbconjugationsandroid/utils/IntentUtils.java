/*
 * Builds and decodes the extras that open a verb's conjugation screen. createVerbViewIntent packs
 * the verb id, list position, names, favourite flag and tab, and getSelectedTab turns the tab
 * string back into a ConjugationType. The tab is stored as the string from toString and read back
 * with valueOf, so the two round-trip only while that string equals the constant's name.
 */
package verbs.itipton.com.verbconjugationsandroid.utils;

import android.content.Context;
import android.content.Intent;

import verbs.itipton.com.verbconjugationsandroid.fragments.ConjugationsFragment;

public class IntentUtils {

    public static Intent createVerbViewIntent(final Context context, final Class<?> activityClass, final int position, final long selectedVerbID, String selectedVerbLanguage, String selectedVerbLocalised, boolean selectedVerbIsFavourite) {
        // Opens on the CONJUGATIONS_IND tab when the caller gives no tab.
        return createVerbViewIntent(context, activityClass, position, selectedVerbID, selectedVerbLanguage, selectedVerbLocalised, selectedVerbIsFavourite, ConjugationsFragment.ConjugationType.CONJUGATIONS_IND);
    }

    public static Intent createVerbViewIntent(final Context context, final Class<?> activityClass, final int position, final long selectedVerbID, String selectedVerbLanguage, String selectedVerbLocalised, boolean selectedVerbIsFavourite, ConjugationsFragment.ConjugationType type) {
        final Intent verbViewIntent = new Intent(context, activityClass);

        verbViewIntent.putExtra("selectedVerbId", selectedVerbID);
        verbViewIntent.putExtra("selectedVerbPosition", position);
        verbViewIntent.putExtra("selectedVerbLanguage", selectedVerbLanguage);
        verbViewIntent.putExtra("selectedVerbLocalised", selectedVerbLocalised);
        verbViewIntent.putExtra("selectedVerbIsFavourite", selectedVerbIsFavourite);
        verbViewIntent.putExtra("selectedTab", type.toString());

        return verbViewIntent;
    }

    /**
     * A null or unrecognised tab string falls back to CONJUGATIONS_IND, so a missing extra opens
     * the indicative tab instead of failing.
     */
    public static ConjugationsFragment.ConjugationType getSelectedTab(final String selectedTab) {
        if (selectedTab != null) {
            try {
                return ConjugationsFragment.ConjugationType.valueOf(selectedTab);
            } catch (IllegalArgumentException ex) {
                return ConjugationsFragment.ConjugationType.CONJUGATIONS_IND;
            }
        }

        return ConjugationsFragment.ConjugationType.CONJUGATIONS_IND;
    }
}
