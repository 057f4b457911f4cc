// Stand-in for firebase-auth (com.google.firebase.auth): signs in with a PhoneAuthCredential when its
// code matches the one PhoneAuthProvider made for its verification id (the user id is the same for the
// same phone number); anything else fails with FirebaseAuthInvalidCredentialsException. The result is an
// already finished Task. No auth server is involved.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private final FirebaseAuthSettings settings = new FirebaseAuthSettings();

    private FirebaseAuth() {
    }

    /**
     * No FirebaseApp is needed here, whereas firebase-auth's getInstance throws
     * IllegalStateException when the default FirebaseApp is not initialized.
     */
    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseAuthSettings getFirebaseAuthSettings() {
        return settings;
    }

    /**
     * The code is checked in process and the Task is already finished, whereas firebase-auth
     * verifies the credential with the Firebase Auth backend, which also assigns the uid.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential instanceof PhoneAuthCredential) {
            String phone = PhoneAuthProvider.phoneFor((PhoneAuthCredential) credential);
            if (phone != null) {
                String uid = UUID.nameUUIDFromBytes(("phone:" + phone).getBytes(StandardCharsets.UTF_8)).toString();
                final FirebaseUser user = new FirebaseUser(uid, phone);
                return Tasks.forResult((AuthResult) () -> user);
            }
        }
        return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                "ERROR_INVALID_VERIFICATION_CODE", "The verification code is invalid for this verification id."));
    }
}
