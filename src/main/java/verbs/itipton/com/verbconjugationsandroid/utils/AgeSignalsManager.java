package verbs.itipton.com.verbconjugationsandroid.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.play.agesignals.AgeSignalsManagerFactory;
import com.google.android.play.agesignals.AgeSignalsRequest;
import com.google.android.play.agesignals.AgeSignalsResult;

/**
 * Asks Play's age signals for the user's age range and tags ad settings and ad requests when the
 * user is a minor. The last answer is kept in the app's preferences; with no answer, or when the
 * call fails, the ad settings are the plain defaults.
 */
public class AgeSignalsManager {
    private static final String TAG = "AgeSignals";
    private static final String KEY_AGE_UPPER = "age_signals_age_upper";
    private static final int ADULT_AGE = 18;

    private AgeSignalsManager() {
    }

    /**
     * Asynchronous: the answer is stored when it arrives, so ads set up before then use the last
     * stored answer. An answer without an upper age (an adult, or an unknown age) clears it.
     */
    public static void requestAgeSignals(final Context context) {
        final Context appContext = context.getApplicationContext();
        try {
            final com.google.android.play.agesignals.AgeSignalsManager manager = AgeSignalsManagerFactory.create(appContext);
            manager.checkAgeSignals(AgeSignalsRequest.builder().build())
                    .addOnSuccessListener(result -> storeAgeUpper(appContext, result))
                    .addOnFailureListener(e -> Log.i(TAG, "Age signals unavailable: " + e.getMessage()));
        } catch (RuntimeException e) {
            Log.i(TAG, "Age signals unavailable: " + e.getMessage());
        }
    }

    private static void storeAgeUpper(final Context context, final AgeSignalsResult result) {
        final Integer ageUpper = result.ageUpper();
        final SharedPreferences.Editor editor = getPreferences(context).edit();
        if (ageUpper == null) {
            editor.remove(KEY_AGE_UPPER);
        } else {
            editor.putInt(KEY_AGE_UPPER, ageUpper);
        }
        editor.apply();
    }

    /**
     * A minor is a user whose age range ends below 18.
     */
    private static boolean isMinor(final Context context) {
        final int ageUpper = getPreferences(context).getInt(KEY_AGE_UPPER, -1);
        return ageUpper >= 0 && ageUpper < ADULT_AGE;
    }

    private static SharedPreferences getPreferences(final Context context) {
        return context.getSharedPreferences(AppUtils.getPreferencesKey(context), Context.MODE_PRIVATE);
    }

    /**
     * For a minor: child-directed, under the age of consent and content rated G.
     */
    public static RequestConfiguration configureRequestConfigurationForAge(final Context context) {
        final RequestConfiguration.Builder builder = new RequestConfiguration.Builder();
        if (isMinor(context)) {
            builder.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                    .setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE)
                    .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G);
        }
        return builder.build();
    }

    /**
     * For a minor the request asks for non-personalised ads rated G. Callers may add more extras.
     */
    public static AdRequest.Builder configureAdRequestForAge(final Context context) {
        final AdRequest.Builder builder = new AdRequest.Builder();
        if (isMinor(context)) {
            final Bundle extras = new Bundle();
            extras.putString("npa", "1");
            extras.putString("max_ad_content_rating", RequestConfiguration.MAX_AD_CONTENT_RATING_G);
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        return builder;
    }
}
