// Stand-in for firebase-auth (com.google.firebase.auth): a credential passed to
// FirebaseAuth.signInWithCredential.
package com.google.firebase.auth;

public abstract class AuthCredential {

    AuthCredential() {
    }

    public abstract String getProvider();
}
