/*
 * Counts started activities through the lifecycle callbacks registered in the constructor. On a
 * start that takes the count from zero to one, unless a configuration change caused the stop
 * before it, it calls showAdIfAvailable. That method starts a load instead of showing when no ad
 * is held. The full-screen callback's onAdGone drops the used ad and loads the next one, while
 * isLoadingAd and isShowingAd keep loads and shows from overlapping.
 */
package verbs.itipton.com.verbconjugationsandroid;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import verbs.itipton.com.verbconjugationsandroid.utils.AgeSignalsManager;
import verbs.itipton.com.verbconjugationsandroid.utils.AppUtils;

/**
 * Shows an app-open ad when the app comes to the foreground, that is when the first of its
 * activities starts. A rotation (stop and start while changing configurations) does not count.
 * An ad is loaded on one foreground and shown on a later one, so a cold start shows none.
 */
public class AppOpenManager implements Application.ActivityLifecycleCallbacks {
    private final Application application;
    private AppOpenAd appOpenAd;
    private boolean isLoadingAd = false;
    private boolean isShowingAd = false;
    /**
     * Raised on each start and lowered on each stop; a value of 1 right after a start means no
     * other activity of the app was started.
     */
    private int startedActivities = 0;
    /**
     * Written by each stop and read and cleared by the next start, so it describes only the stop
     * just before that start.
     */
    private boolean isChangingConfigurations = false;

    public AppOpenManager(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    private void loadAd() {
        // At most one load runs at a time, and a held ad is not replaced until it is shown or
        // fails.
        if (isLoadingAd || appOpenAd != null || !AppUtils.shouldShowAds(application)) {
            return;
        }
        // Set before the asynchronous load begins, so a second call made while it runs returns at
        // the guard.
        isLoadingAd = true;
        AppOpenAd.load(application, application.getString(R.string.app_open_ad_unit_id), AgeSignalsManager.configureAdRequestForAge(application).build(),
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull AppOpenAd ad) {
                        appOpenAd = ad;
                        isLoadingAd = false;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        isLoadingAd = false;
                    }
                });
    }

    private void showAdIfAvailable(Activity activity) {
        if (isShowingAd || !AppUtils.shouldShowAds(activity)) {
            return;
        }
        // With no ad held, this foreground only starts a load; the ad is shown on a later
        // foreground.
        if (appOpenAd == null) {
            loadAd();
            return;
        }
        // The callback is attached before show so that both dismissal and a failed show reach
        // onAdGone, which clears isShowingAd.
        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                onAdGone();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                onAdGone();
            }
        });
        isShowingAd = true;
        appOpenAd.show(activity);
    }

    /**
     * A shown or failed ad is used up: the next one is loaded for a later foreground.
     */
    private void onAdGone() {
        appOpenAd = null;
        isShowingAd = false;
        loadAd();
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        startedActivities++;
        // Switching from A to B: B starts before A stops, so the count is 2 and nothing shows. On
        // rotation, the stop sets the flag and the count drops to 0; the new start makes it 1 but
        // is skipped.
        if (startedActivities == 1 && !isChangingConfigurations) {
            showAdIfAvailable(activity);
        }
        // Cleared on every start so that a rotation's flag cannot suppress a later, real
        // foreground.
        isChangingConfigurations = false;
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        startedActivities--;
        // Read while the activity is stopping, which is when a rotation can be told apart from
        // leaving the app.
        isChangingConfigurations = activity.isChangingConfigurations();
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }
}
