// Stand-in for com.google.android.gms.ads.AdError of the Google Mobile Ads SDK (not served):
// only the members the app calls.
package com.google.android.gms.ads;

/**
 * An error reported by an ad.
 */
public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "AdError " + code + ": " + message;
    }
}
