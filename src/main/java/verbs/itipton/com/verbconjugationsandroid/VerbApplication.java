package verbs.itipton.com.verbconjugationsandroid;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;

import verbs.itipton.com.verbconjugationsandroid.utils.AgeSignalsManager;

/**
 * Initializes ads and other app data before app is started.
 */
public class VerbApplication extends Application {

    /**
     * Runs once per process before any activity. Age signals are requested before ads initialize.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        AgeSignalsManager.requestAgeSignals(this);
        MobileAds.initialize(this);
        new AppOpenManager(this);
    }
}
