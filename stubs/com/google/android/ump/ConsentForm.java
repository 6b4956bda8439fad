// Stand-in for com.google.android.ump.ConsentForm of the User Messaging Platform (not served):
// only the members the app calls.
package com.google.android.ump;

import android.app.Activity;

/**
 * Showing the form records consent as OBTAINED and reports it dismissed without an error.
 */
public class ConsentForm {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    private final ConsentInformation consentInformation;

    ConsentForm(ConsentInformation consentInformation) {
        this.consentInformation = consentInformation;
    }

    public void show(Activity activity, OnConsentFormDismissedListener dismissedListener) {
        consentInformation.setConsentStatus(ConsentInformation.ConsentStatus.OBTAINED);
        dismissedListener.onConsentFormDismissed(null);
    }
}
