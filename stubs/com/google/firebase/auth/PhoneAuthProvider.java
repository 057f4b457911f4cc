// Stand-in for firebase-auth (com.google.firebase.auth): phone-number sign-in without an SMS service.
// verifyPhoneNumber checks the number is in international form (+ and 8 to 15 digits), makes a
// verification id and a random 6-digit code, remembers them, and calls onCodeSent on the main thread
// (onVerificationFailed with FirebaseAuthInvalidCredentialsException for a malformed number). Nothing
// sends or prints the code: a test reads it with lastCodeSent(). FirebaseAuth.signInWithCredential
// accepts a credential only when its code is the one made for its verification id.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class PhoneAuthProvider {

    public static final String PROVIDER_ID = "phone";

    private static final SecureRandom RANDOM = new SecureRandom();
    /** verification id -> {phone number, code} */
    private static final Map<String, String[]> PENDING = new HashMap<>();
    private static String lastCode;

    private PhoneAuthProvider() {
    }

    public static void verifyPhoneNumber(final PhoneAuthOptions options) {
        final Handler main = new Handler(Looper.getMainLooper());
        final String phone = options.phoneNumber.replaceAll("[\\s()-]", "");
        if (!phone.matches("\\+[0-9]{8,15}")) {
            main.post(() -> options.callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException(
                    "ERROR_INVALID_PHONE_NUMBER", "The phone number must be in international format, e.g. +201234567890.")));
            return;
        }
        final String verificationId = UUID.randomUUID().toString();
        final String code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000));
        synchronized (PENDING) {
            PENDING.put(verificationId, new String[]{phone, code});
            lastCode = code;
        }
        // Only onCodeSent or onVerificationFailed is ever called, and the timeout and Activity are
        // never read, whereas firebase-auth may also call onVerificationCompleted on instant
        // verification or auto-retrieval, and onCodeAutoRetrievalTimeOut when the timeout passes.
        main.post(() -> options.callbacks.onCodeSent(verificationId, new ForceResendingToken()));
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        if (verificationId == null || smsCode == null) {
            throw new IllegalArgumentException("verificationId and smsCode are required");
        }
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /** The code made by the last verifyPhoneNumber, or null. For tests. */
    public static String lastCodeSent() {
        synchronized (PENDING) {
            return lastCode;
        }
    }

    /** The phone number whose code matches, or null. */
    static String phoneFor(PhoneAuthCredential credential) {
        synchronized (PENDING) {
            String[] entry = PENDING.get(credential.getVerificationId());
            if (entry != null && entry[1].equals(credential.getSmsCode().trim())) {
                return entry[0];
            }
            return null;
        }
    }

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(com.google.firebase.FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public void onCodeAutoRetrievalTimeOut(String verificationId) {
        }
    }
}
