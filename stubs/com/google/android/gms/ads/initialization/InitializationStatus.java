// Stand-in for com.google.android.gms.ads.initialization.InitializationStatus of the Google Mobile
// Ads SDK (not served): the app only receives it.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
