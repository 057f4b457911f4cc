/*
 * Sends a password reset request for an email address. The button handler checks the trimmed email
 * with UiHelper. A valid email is tracked and passed to requestPasswordReset; an invalid one gets
 * a short toast. The request runs on an IO thread and reports on the main thread, logging an
 * analytics event for success or failure and hiding the progress bar in each case.
 */
package com.garnolio.main.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.garnolio.main.R;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.helpers.UiHelper;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.model.ApiResponse;
import com.garnolio.main.model2.AccountRequest;
import com.garnolio.main.network.ApiErrorHandler;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ForgotPasswordScreen extends BaseActivity {

    ProgressBar progressBar;
    EditText emailField;
    Button actionButton;
    boolean isEmailValid;


    /**
     * The progress bar is shown before the call and hidden in both onNext and onError.
     */
    private void requestPasswordReset() {
        progressBar.setVisibility(View.VISIBLE);
        AccountRequest accountRequest = new AccountRequest();
        // The username sent is the trimmed email text, the same string that passed validation.
        accountRequest.setUsername(emailField.getText().toString().trim());
        accountRequest.setApp_id("102");

        ApiClient.getUser().forgetPassword(accountRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<ApiResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override public void onError(Throwable e) {

                        Analytics.logFirebaseEvent(getApplicationContext(), "Authentication", "Forget Password failed");

                        progressBar.setVisibility(View.GONE);
                        ApiErrorHandler.handelErrorCodes(e, getApplicationContext(),
                                false, true, false, false);
                    }

                    @Override
                    public void onNext(ApiResponse response) {

                        Analytics.logFirebaseEvent(getApplicationContext(), "Authentication", "Forget Password succeeded");

                        // Only the exact message "success" moves on, with a long toast (duration 1
                        // is Toast.LENGTH_LONG) and a return to home. Any other message just hides
                        // the progress bar and leaves the user on this screen.
                        if (response.message.equals("success")) {
                            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.email_msg), 1).show();
                            UiHelper.openHome(getApplicationContext());
                        }
                        progressBar.setVisibility(View.GONE);

                    }
                });
    }




    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_screen);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        emailField = (EditText) findViewById(R.id.email);


        actionButton = (Button) findViewById(R.id.actionButton);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // isEmailValid is recomputed from the current text on every tap, so each decision
                // uses what the field holds now.
                isEmailValid = new UiHelper(getApplicationContext()).isValidEmail(
                                emailField.getText().toString().trim());

                if (isEmailValid) {

                  Analytics.trackCategoryEvent("SIGNUP & LOGIN", "Forgot password");

                    requestPasswordReset();
                } else {
                    // Duration 0 is Toast.LENGTH_SHORT, and no request is sent for an invalid
                    // email.
                    Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.msg_error6), 0).show();
                }

            }
        });

    }
}
