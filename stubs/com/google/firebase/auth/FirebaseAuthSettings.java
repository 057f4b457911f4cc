// Stand-in for firebase-auth (com.google.firebase.auth): auth settings. This stand-in never runs app
// verification (no reCAPTCHA / SafetyNet), so the flag is only recorded.
package com.google.firebase.auth;

public class FirebaseAuthSettings {

    private boolean appVerificationDisabledForTesting;

    FirebaseAuthSettings() {
    }

    public void setAppVerificationDisabledForTesting(boolean disabled) {
        appVerificationDisabledForTesting = disabled;
    }

    boolean isAppVerificationDisabledForTesting() {
        return appVerificationDisabledForTesting;
    }
}
