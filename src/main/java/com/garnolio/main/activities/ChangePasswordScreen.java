/*
 * Lets a signed-in user change their password. The submit handler checks the typed current
 * password against the one stored in UserPrefs. It then requires the new and confirm fields to
 * match, to differ from the current password and to be at least 6 characters long, before sending
 * the old and new passwords to the profile API. A successful change triggers a token refresh, and
 * the new password is saved locally, a toast shown and the screen closed only once that refresh
 * succeeds. A 401 on the change request refreshes the token and repeats the request.
 */
package com.garnolio.main.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.garnolio.main.R;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.prefs.UserPrefs;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.ApiResponse;
import com.garnolio.main.model.LoginResponse;
import com.garnolio.main.model2.UserProfile;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class ChangePasswordScreen extends BaseActivity {

    TextInputEditText newPasswordField;
    TextInputEditText currentPasswordField;
    TextInputEditText confirmPasswordField;
    /**
     * Trimmed field contents. submitPasswordChange reads currentPassword and newPassword when it
     * builds the request, so the submit handler must fill both first.
     */
    String newPassword;
    String currentPassword;
    String confirmPassword;
    /**
     * Written only by validatePasswords. The submit handler calls that method just before reading
     * this flag, so the flag always reflects the field text at the moment of submit.
     */
    boolean passwordsMatch;
    Button submitButton;
    ImageView menuIcon;
    ProgressBar progressBar;

    /**
     * The request runs on the io scheduler and its callbacks on the main thread, which is why the
     * callbacks can change the progress bar and show toasts directly.
     */
    private void submitPasswordChange(){
        progressBar.setVisibility(View.VISIBLE);
        progressBar.bringToFront();
        final UserProfile profile = new UserProfile();
        profile.setOld_pass(currentPassword);
        profile.setNew_pass(newPassword);

        ApiClient.getProfile().changePassword("me", UserPrefs.getAccessToken(), profile)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<ApiResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        progressBar.setVisibility(View.GONE);
                        // The four false flags go to ApiErrorHandler unchanged, and only the
                        // returned status code is used here.
                        int errorCode = ApiErrorHandler.handelErrorCodes(e,getApplicationContext(), false, false, false, false);
                        if (errorCode == 401) {
                            // On 401 the token is refreshed, and when a login response arrives
                            // this whole method runs again with the same stored fields. If the
                            // refresh fails, nothing happens: the progress bar stays hidden and
                            // the screen stays open.
                            SessionManager.refreshToken2(new Subscriber<LoginResponse>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                }

                                @Override
                                public void onNext(LoginResponse response) {
                                    submitPasswordChange();
                                }
                            }, getApplicationContext());
                        }
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onNext(ApiResponse apiResponse) {
                        progressBar.setVisibility(View.GONE);
                        // After a successful change the token is refreshed again. The local
                        // password, the toast and finish all wait for that refresh, so if it fails
                        // the server has the new password but UserPrefs still holds the old one.
                        SessionManager.refreshToken2(new Subscriber<LoginResponse>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(LoginResponse loginResponse) {
                                progressBar.setVisibility(View.GONE);
                                UserPrefs.setUserPassword(newPassword);
                                Toast.makeText(getApplicationContext(), getString(R.string.password_success), Toast.LENGTH_LONG).show();
                                finish();
                            }
                        }, getApplicationContext());
                    }
                });
    }

    private void validatePasswords(){
        // Both fields are trimmed, so "abc123 " and "abc123" count as equal here and in the submit
        // handler.
        newPassword = newPasswordField.getText().toString().trim();
        confirmPassword = confirmPasswordField.getText().toString().trim();
        if(confirmPassword.equals(newPassword)){
            passwordsMatch = true;
        } else {
            passwordsMatch = false;
            Toast.makeText(getApplicationContext(),getApplicationContext().getString(R.string.password_match_error),Toast.LENGTH_SHORT).show();
        }
    }

    private void initViews(){
        menuIcon = (ImageView) findViewById(R.id.menu);
        menuIcon.setVisibility(View.GONE);
        LinearLayout mainContainer = (LinearLayout) findViewById(R.id.all_view);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        newPasswordField = (TextInputEditText) findViewById(R.id.newPassword);
        currentPasswordField = (TextInputEditText) findViewById(R.id.currentPassword);
        confirmPasswordField = (TextInputEditText) findViewById(R.id.confirmPassword);
        submitButton = (Button) findViewById(R.id.actionButton);
        // Runs validation when the keyboard action fires on the confirm field, so a mismatch toast
        // appears before submit. Returning false lets the default editor action still happen.
        confirmPasswordField.setOnEditorActionListener((v, actionId, event) -> {
            validatePasswords();
            return false;
        });

        submitButton.setOnClickListener(v -> {
            currentPassword = currentPasswordField.getText().toString().trim();
            newPassword = newPasswordField.getText().toString().trim();
            validatePasswords();
            // Example: stored "old111", typed current "old111", new and confirm "new222" passes
            // every check and submits. A new password of "abc" fails the length check. A new
            // password of "old111" hits the same-password toast. A mismatch between new and
            // confirm also takes the passwords_same_error branch, after validatePasswords has
            // already shown password_match_error.
            if(currentPassword.equals(UserPrefs.getUserPassword())){
                if(!passwordsMatch || currentPassword.equals(newPassword)){
                    Toast.makeText(getApplicationContext(),getApplicationContext().getString(R.string.passwords_same_error),Toast.LENGTH_SHORT).show();
                } else if (newPassword.length() >= 6){
                    submitPasswordChange();
                } else {
                    Toast.makeText(getApplicationContext(),getApplicationContext().getString(R.string.password_length_error),Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(),getApplicationContext().getString(R.string.old_pass_error),Toast.LENGTH_SHORT).show();
            }
        });
        setButtonText(submitButton,getString(R.string.submit));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password_screen);
        initViews();
        setupPageHeader(getString(R.string.profile_change_password_title),false);
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

}
