/*
 * Starts phone-number sign-in for guests with Firebase phone auth. The proceed button passes the
 * typed number to sendVerificationCode, which asks Firebase to send a code with a 60-second
 * timeout. When the code is sent, the verification id and resend token are stored and
 * VerificationGuestActivity is opened with that id.
 */
package com.garnolio.main.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.garnolio.main.R;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

import java.util.concurrent.TimeUnit;

public class LoginGuestActivity extends BaseActivity {
    private Button proceedButton;
    private TextInputEditText mobileInput;
    /**
     * Set in onCodeSent and read by openVerificationScreen, which runs right after it is set.
     */
    private String verificationId;
    private PhoneAuthProvider.ForceResendingToken resendToken;

    private void openVerificationScreen() {
        Intent verificationIntent = new Intent(this, VerificationGuestActivity.class);
        verificationIntent.putExtra("verificationId", verificationId);
        verificationIntent.putExtra("phoneNumber", verificationId);
        startActivity(verificationIntent);
    }

    private void sendVerificationCode(String phone) {
        FirebaseAuth auth=FirebaseAuth.getInstance();
        // Passing false keeps Firebase's normal app verification on for these requests.
        auth.getFirebaseAuthSettings().setAppVerificationDisabledForTesting(false);
        PhoneAuthOptions.Builder builder = PhoneAuthOptions.newBuilder(auth);

            builder.setPhoneNumber(phone);       // Phone number to verify
            builder.setTimeout(60L, TimeUnit.SECONDS); // Timeout duration
            builder.setActivity(this);             // Activity
            builder.setCallbacks(new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                @Override
                public void onVerificationCompleted(PhoneAuthCredential credential) {
                    Log.d("TAG", "onCompleted:Completed");
                }

                @Override
                public void onVerificationFailed(FirebaseException ex) {
                    // The user stays on this screen and sees the failure message in a toast.
                    Log.d("TAG",  "Failed:" + ex.getMessage());
                    Toast.makeText(getApplicationContext(), "Verification failed: " + ex.getMessage(), Toast.LENGTH_LONG).show();

                }

                @Override
                public void onCodeSent(String verification_id, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                    Toast.makeText(getApplicationContext(), "Code Sent", Toast.LENGTH_LONG).show();
                    Log.d("TAG","onCodeSent:" + verification_id);
                    // Stored before the next screen opens, because openVerificationScreen reads
                    // these fields.
                    verificationId = verification_id;
                    resendToken = forceResendingToken;
                    openVerificationScreen();
                }
            });

        PhoneAuthProvider.verifyPhoneNumber(builder.build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_guest);
        CountryCodePicker ccp = findViewById(R.id.countryCode);
        proceedButton = findViewById(R.id.proceed_button);
        mobileInput = findViewById(R.id.mobile);
        // Each tap starts a new verification request for the typed number.
        proceedButton.setOnClickListener(v -> sendVerificationCode(mobileInput.getText().toString()));
    }
}
