// Stand-in for com.google.android.ump.ConsentRequestParameters of the User Messaging Platform (not
// served): only the members the app calls.
package com.google.android.ump;

public class ConsentRequestParameters {
    private ConsentRequestParameters() {
    }

    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
