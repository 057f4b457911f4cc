// Stand-in for firebase-auth (com.google.firebase.auth): the result of a successful sign-in.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
