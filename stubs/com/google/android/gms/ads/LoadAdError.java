// Stand-in for com.google.android.gms.ads.LoadAdError of the Google Mobile Ads SDK (not served):
// only the members the app calls.
package com.google.android.gms.ads;

/**
 * The error a failed load reports. The stand-in's loads never fail.
 */
public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
