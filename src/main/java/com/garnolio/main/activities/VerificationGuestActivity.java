/*
 * Collects an SMS code and completes Firebase phone sign-in with the verificationId passed in the
 * intent. A TextWatcher keeps the field as a fixed six-character mask: typing overwrites the
 * character after the cursor, deleting puts '_' back, and typing at the end is rejected. The login
 * button refuses an all-underscore code and otherwise builds a PhoneAuthCredential from the field.
 * A successful sign-in opens MainWebPageScreen.
 */
package com.garnolio.main.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.garnolio.main.R;

import com.google.android.gms.tasks.Task;

public class VerificationGuestActivity extends BaseActivity {
  private String verificationId;
  private EditText codeInput;
  private Button loginButton;
  /**
   * Snapshot of the field taken in beforeTextChanged, including during the watcher's own setText
   * calls. The login check reads it.
   */
  private String enteredCode;
  /**
   * Set when an edit removes more characters than it inserts, and reset at the end of every
   * onTextChanged.
   */
  private boolean deleting = false;

  private void submitCode() {
    // Uses the field's live text, so any '_' left in it is sent as part of the code.
    PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, codeInput.getText().toString());
    signIn(credential);
  }

  private void signIn(PhoneAuthCredential credential) {
    FirebaseAuth.getInstance().signInWithCredential(credential)
            .addOnCompleteListener(this, new com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.auth.AuthResult>() {
              @Override
              public void onComplete(Task<com.google.firebase.auth.AuthResult> task) {
                if (task.isSuccessful()) {
                  // Sign in succeeded: open the main page
                  Log.d("TAG", "signInWithCredential:success");
                  Toast.makeText(getApplicationContext(), "SUCCESS", Toast.LENGTH_LONG).show();
                  FirebaseUser user = task.getResult().getUser();
                  Intent intent = new Intent(getApplicationContext(), MainWebPageScreen.class);
                  startActivity(intent);

                  Log.d("USER", user.toString());
                } else {
                  // Sign in failed
                  Log.w("TAG", "signInWithCredential:failure", task.getException());
                  // Only FirebaseAuthInvalidCredentialsException failures show a toast. All other failures are only logged.
                  if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                    Toast.makeText(getApplicationContext(), "FAILED", Toast.LENGTH_LONG).show();
                  }
                }
              }
            });
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_verification_guest);
    Intent intent = getIntent();
    verificationId = intent.getStringExtra("verificationId");
    codeInput = findViewById(R.id.verification_editText);
    loginButton = findViewById(R.id.login_button);
    enteredCode = codeInput.getText().toString();


    // The cursor stays hidden because the mask handles positioning.
    codeInput.setCursorVisible(false);

    codeInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        enteredCode = codeInput.getText().toString();
        // Backspace on one character gives count 1 and after 0, so deleting becomes true.
        if (count > after) {
          deleting = true;
        }
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        StringBuilder stringBuilder = new StringBuilder(s.toString());

        int position = codeInput.getSelectionEnd();

        // Six-character text is left as is. Only text one character longer or shorter is repaired.
        if (s.length() != 6) {
          if (!deleting) {
            if (position < s.length()) {
              // Typing 'a' at the start of "______" gives "a______" with the cursor at 1. Removing
              // index 1 restores six characters: "a_____".
              stringBuilder.deleteCharAt(position);
            }
          } else {
            // Deleting 'b' from "ab____" gives "a____" with the cursor at 1. Inserting '_' there
            // yields "a_____".
            stringBuilder.insert(position, '_');
          }
          // A seventh character typed at the end has no following character to overwrite, so the
          // pre-edit text is restored and the cursor moves back one.
          if (position >= s.length() && !deleting) {
            codeInput.setText(enteredCode);
            codeInput.setSelection(position - 1);
          } else {
            // setText runs this watcher again with six characters, so it makes no further change.
            codeInput.setText(stringBuilder.toString());
            codeInput.setSelection(position);
          }

        }

        deleting = false;



      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });

      loginButton.setOnClickListener(view -> {
      // Only the exact six-underscore snapshot is refused; a partly filled mask is submitted.
      if (enteredCode.equals("______")) {
        codeInput.setError(getString(R.string.error_code_empty));
      } else {
        submitCode();
      }
    });


  }


}
