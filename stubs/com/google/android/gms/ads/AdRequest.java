// Stand-in for com.google.android.gms.ads.AdRequest of the Google Mobile Ads SDK (not served):
// only the members the app calls.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * An ad request with extras per network adapter.
 */
public class AdRequest {
    private final Map<String, Bundle> networkExtras;

    private AdRequest(Map<String, Bundle> networkExtras) {
        this.networkExtras = networkExtras;
    }

    public static class Builder {
        private final Map<String, Bundle> networkExtras = new HashMap<>();

        /**
         * Extras added twice for one adapter are merged, so the age tags and the collapsible
         * banner extras both stay in the request.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            Bundle bundle = networkExtras.get(adapterClass.getName());
            if (bundle == null) {
                bundle = new Bundle();
                networkExtras.put(adapterClass.getName(), bundle);
            }
            bundle.putAll(extras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new HashMap<>(networkExtras));
        }
    }
}
