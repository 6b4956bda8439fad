// Stand-in for com.google.android.gms.ads.AdListener of the Google Mobile Ads SDK (not served):
// only the members the app calls.
package com.google.android.gms.ads;

/**
 * Banner events; callers override what they need and may call super.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
