// Stand-in for com.vungle.ads.VunglePrivacySettings of the Vungle SDK (not served): only the
// members the app calls.
package com.vungle.ads;

/**
 * Keeps the GDPR status it is given.
 */
public class VunglePrivacySettings {
    private static boolean gdprConsent;
    private static String gdprConsentMessageVersion;

    private VunglePrivacySettings() {
    }

    public static void setGDPRStatus(boolean optIn, String consentMessageVersion) {
        gdprConsent = optIn;
        gdprConsentMessageVersion = consentMessageVersion;
    }
}
