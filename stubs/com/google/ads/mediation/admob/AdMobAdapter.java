// Stand-in for com.google.ads.mediation.admob.AdMobAdapter of the Google Mobile Ads SDK (not
// served): the app names only its class, as the key of an ad request's extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
