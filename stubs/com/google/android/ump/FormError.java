// Stand-in for com.google.android.ump.FormError of the User Messaging Platform (not served): only
// the members the app calls. The stand-in never fails, so none is made.
package com.google.android.ump;

public class FormError {
    private final String message;

    public FormError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
