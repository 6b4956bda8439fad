// Stand-in for com.google.android.gms.ads.rewarded.RewardItem of the Google Mobile Ads SDK (not
// served): the app only receives it, one per earned reward.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
