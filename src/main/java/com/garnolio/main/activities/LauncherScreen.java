/*
 * Email and password login screen that, after a successful sign-in, runs an app-update check
 * before saving the session and moving on. The login button is guarded by the loggingIn flag and a
 * network check. attemptLogin validates the fields, builds an AccountRequest and posts it. A
 * "success" response with a token is stored in loginResponse and handed to UpdateDialogPresenter.
 * Its callbacks, onNoUpdate and onDialogDismissed, then call handleLoginResponse, which saves the
 * session and routes to profile completion or the main screen, or logs out an unverified user.
 * loggingIn is cleared on the failure paths so the button works again.
 */
package com.garnolio.main.activities;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.garnolio.main.R;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.hashing.Md5Hasher;
import com.garnolio.main.helpers.NetworkUtils;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.helpers.UiHelper;
import com.garnolio.main.model.LoginResponse;
import com.garnolio.main.model2.AccountRequest;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.prefs.UserPrefs;
import com.garnolio.main.ui.dialog.DialogHelper;
import com.garnolio.main.update.UpdateDialogPresenter;

import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class LauncherScreen extends BaseActivity implements UpdateDialogPresenter.UpdateDialogListener, DialogHelper.DismissListener {
    ProgressBar progressBar;
    EditText emailInput, passwordInput;
    TextView forgotPasswordLink, forgotUsernameLink, contactUsLink;
    /**
     * The three validity flags are recomputed by validateInputs before every attempt. loggingIn
     * blocks a second submit while a request or update check is in progress.
     */
    boolean emailValid2, emailNotEmpty, passwordNotEmpty, loggingIn;
    /**
     * Holds the MD5 hash of the typed email, put in on each login click and sent with the login
     * analytics event.
     */
    HashMap<String, Object> analyticsParams = new HashMap<>();
    /**
     * Set to this activity in onCreate and given to the unverified-user dialog, whose dismissal
     * calls onDismiss.
     */
    DialogHelper.DismissListener loginListener;
    private BroadcastReceiver registrationReceiver;
    /**
     * Kept between the network callback and the later update callbacks; handleLoginResponse reads
     * it and needs it to be set.
     */
    private LoginResponse loginResponse;

    private void attemptLogin() {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.bringToFront();
        UiHelper h = new UiHelper(getApplicationContext());
        emailValid2 = h.isValidEmail(emailInput.getText().toString().trim());
        // Recomputes all three flags and shows field errors, so the check below uses fresh values.
        validateInputs();

        if (emailValid2 && emailNotEmpty && passwordNotEmpty) {

            // Applied before the request and cleared in both the error and success callbacks.
            UiHelper.applyFlag(LauncherScreen.this);

            // The constructor values are then partly overridden: password and username are
            // replaced with trimmed text, and the device token with the one from
            // FirebaseInstanceId.
            AccountRequest accountRequest = new AccountRequest("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET",
                    passwordInput.getText().toString(),
                    emailInput.getText().toString(), "password", UserPrefs.getFirebaseToken(),
                    "android");

            accountRequest.setPassword(passwordInput.getText().toString().trim());
            accountRequest.setUsername(emailInput.getText().toString().trim());
            accountRequest.setDevice_token(FirebaseInstanceId.getInstance().getToken());
            accountRequest.setApp_version(UiHelper.getVersion());
            accountRequest.setPlatform("android");
            accountRequest.setApp_id("YOUR_APP_ID");

            // The request runs on the io scheduler, and its results are handled on the main
            // thread.
            ApiClient.getAuth().login(accountRequest)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Subscriber<LoginResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            Analytics.logFirebaseEvent(getApplicationContext(), "Authentication", "Login failed");
                            UiHelper.clearFlag(LauncherScreen.this);
                            // The error handler reports the failure; loggingIn is reset so the
                            // user can try again.
                            ApiErrorHandler.handelErrorCodes(e, getApplicationContext(), true, false, false, false);
                            progressBar.setVisibility(View.GONE);
                            loggingIn = false;
                        }

                        @Override
                        public void onNext(LoginResponse loginResponse) {
                            Analytics.logFirebaseEvent(getApplicationContext(), "Authentication", "Login succeeded");
                            UiHelper.clearFlag(LauncherScreen.this);
                            progressBar.setVisibility(View.GONE);
                            // Only a "success" message with a token moves on to the update step.
                            // The response is kept in a field because handleLoginResponse runs
                            // later, from the update callbacks. The token is forwarded only if the
                            // screen is not finishing. A deactivated account is reported at once.
                            if (loginResponse.message.equals("success") && loginResponse.accessToken != null) {
                                LauncherScreen.this.loginResponse = loginResponse;
                                if (!isFinishing()) {
                                    authenticateWithToken(loginResponse.accessToken);
                                }
                            } else if (loginResponse.message.equals("account deactivated")) {
                                LauncherScreen.this.loginResponse = loginResponse;
                                handleLoginResponse();
                            } else {
                                // Any other message only re-enables login; nothing is shown from
                                // here.
                                loggingIn = false;
                            }
                        }
                    });

        } else {
            // Invalid input leaves the errors set by validateInputs on the fields, and unlocks the
            // button.
            progressBar.setVisibility(View.INVISIBLE);
            loggingIn = false;
        }
    }

    /**
     * Reached directly for a deactivated account, or after the update check through onNoUpdate or
     * onDialogDismissed(false).
     */
    private void handleLoginResponse() {
        if (loginResponse.message.equals("account deactivated")) {
            loggingIn = false;
            Toast.makeText(getApplicationContext(), getString(R.string.login_error_account_not_exist), Toast.LENGTH_SHORT).show();
        } else {
            // save the login data
            SessionManager.handleLogin(getApplicationContext(), loginResponse, emailInput.getText().toString().trim(), passwordInput.getText().toString());
            // The username is saved trimmed, while the password is passed as typed.
            SessionManager.setGatePassSchedule(loginResponse.gate_passSchedule);
            SessionManager.setBeachPassSchedule(loginResponse.beach_passSchedule);
            Analytics.updateUserProfile();
            Analytics.trackEventWithProperties("SIGNUP & LOGIN", "Login", analyticsParams, null, null, null);
            Analytics.logFirebaseEvent(getApplicationContext(), "Authentication", "Login");

            // A verified user always leaves this screen: on first login to CompleteProfileScreen,
            // told by the member-type flag whether to show the invite step, otherwise to the main
            // screen.
            if (loginResponse.verified) {
                if (UserPrefs.isFirstLogin()) {
                    Intent intent = new Intent(getApplicationContext(), CompleteProfileScreen.class);
                    intent.putExtra("should show invite members screen", UserPrefs.isMemberType());
                    startActivity(intent);
                } else {
                    UiHelper.openMain(getApplicationContext());
                }

                finish();
            } else {
                // An unverified user is logged out again and shown a dialog; loggingIn is cleared
                // so they can retry.
                loggingIn = false;
                BaseActivity.logoutUser(getApplicationContext(), false);
                new DialogHelper(loginListener).createTitleDialog(
                        this,
                        getString(R.string.login_user_unAuthenticated_title),
                        getString(R.string.login_user_unAuthenticated_message))
                        .show();
            }
        }
    }

    /**
     * Errors are cleared first, then set again as needed. The later check wins: a blank email
     * fails both the validity and the emptiness checks, and the second setError replaces the
     * message with the empty-email text.
     */
    private void validateInputs() {
        TextInputLayout emailLayout = findViewById(R.id.etEmailLayout);
        emailLayout.setError(null);
        TextInputLayout passwordLayout = findViewById(R.id.etPasswordLayout);
        passwordLayout.setError(null);
        UiHelper h = new UiHelper(getApplicationContext());
        emailValid2 = h.isValidEmail(emailInput.getText().toString().trim());
        emailNotEmpty = !emailInput.getText().toString().trim().isEmpty();
        passwordNotEmpty = !passwordInput.getText().toString().trim().isEmpty();

        if (!emailValid2) {
            TextInputLayout email = findViewById(R.id.etEmailLayout);
            email.setError(getString(R.string.reg_email_valid));
        }
        if (!emailNotEmpty) {
            TextInputLayout email = findViewById(R.id.etEmailLayout);
            email.setError(getString(R.string.reg_email_empty));
        }
        if (!passwordNotEmpty) {
            TextInputLayout password = findViewById(R.id.etPasswordLayout);
            password.setError(getString(R.string.reg_password_empty));
        }
    }


    /**
     * The outcome comes back through onUpdateRequested, onNoUpdate or onDialogDismissed, all
     * implemented below.
     */
    private void authenticateWithToken(String token) {
        UpdateDialogPresenter.getInstance().start(this, token, this);
    }

    @Override
    public void onDialogDismissed(boolean forceLogout) {
        // With forceLogout the stored user data is cleared instead of completing the login.
        if (!forceLogout)
            handleLoginResponse();
        else
            SessionManager.clearUserData(getApplicationContext());
    }

    @Override
    public void onDismiss() {

    }

    @Override
    public void onUpdateRequested() {
        UiHelper h = new UiHelper(getApplicationContext());
        h.openPlayStore();
    }

    @Override
    public void onNoUpdate() {
        handleLoginResponse();
    }


    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // loginListener is assigned after setupViews, but it is only read when a login response is
        // handled, which is after onCreate returns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_woners_welcome_screen);
        final Analytics analytics = new Analytics(getApplicationContext(), LauncherScreen.this);
        analytics.checkPlayServices();
        setupViews();
        Analytics.trackCategoryEvent("SIGNUP & LOGIN", "View Launch Screen");

        loginListener = this;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so the receiver is registered only while the
        // screen is in the foreground.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(registrationReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        UiHelper.hideKeyboard(this);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(registrationReceiver,
                new IntentFilter("registrationComplete"));

    }

    private void setupViews() {

        RelativeLayout contentView = findViewById(R.id.contentView);
        contentView.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.login_page));

        // contact us link
        contactUsLink = findViewById(R.id.contact_us_link);
        // This link is underlined with a paint flag; the two forgot links below use an
        // UnderlineSpan over their whole text.
        contactUsLink.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        contactUsLink.setOnClickListener(view -> {
            Intent intent = new Intent(LauncherScreen.this, ContactUsActivity.class);
            intent.putExtra("launcher", true);
            startActivity(intent);
        });

        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        emailInput = findViewById(R.id.email);
        passwordInput = findViewById(R.id.password);

        // forgot password link
        forgotPasswordLink = findViewById(R.id.forgot_password);
        SpannableString forgotPasswordLabel = new SpannableString(getString(R.string.login_forgot_pass));
        forgotPasswordLabel.setSpan(new UnderlineSpan(), 0, forgotPasswordLabel.length(), 0);
        forgotPasswordLink.setText(forgotPasswordLabel);

        // forgot username link
        forgotUsernameLink = findViewById(R.id.forgot_username);
        SpannableString forgotUsernameLabel = new SpannableString(getString(R.string.login_forgot_username));
        forgotUsernameLabel.setSpan(new UnderlineSpan(), 0, forgotUsernameLabel.length(), 0);
        forgotUsernameLink.setText(forgotUsernameLabel);

        // Next or Done only refreshes emailValid2. Returning false leaves the action to the
        // default handling, such as moving focus or closing the keyboard.
        emailInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                UiHelper h = new UiHelper(getApplicationContext());
                emailValid2 = h.isValidEmail(emailInput.getText().toString().trim());
            }
            return false;
        });

        Button login = findViewById(R.id.login);
        login.setOnClickListener((v) -> {
            // A tap while a login is in progress is ignored. Without a network the flag is reset
            // at once and nothing else happens.
            if (!loggingIn) {
                loggingIn = true;
                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    // Only the hash of the email goes into the analytics parameters, not the
                    // address itself.
                    analyticsParams.put("Email", Md5Hasher.hash(emailInput.getText().toString()));

                    attemptLogin();
                } else {
                    loggingIn = false;
                }
            }
        });

        forgotPasswordLink.setOnClickListener((v) -> {
            Analytics.logFirebaseEvent(getApplicationContext(), "Authentication", "Forget Password");
            startActivity(new Intent(getApplicationContext(), ForgotPasswordScreen.class));
        });

        forgotUsernameLink.setOnClickListener((v) -> {
            Analytics.logFirebaseEvent(getApplicationContext(), "Authentication", "Forget Username");
            startActivity(new Intent(getApplicationContext(), ForgotUserNameScreen.class));
        });
        Button resident = findViewById(R.id.sign_up);
        resident.setOnClickListener((v) -> {
            UiHelper.openSignUp(getApplicationContext());
        });

        Button useCodeButton = findViewById(R.id.use_code);
        useCodeButton.setOnClickListener((v) -> startActivity(new Intent(getApplicationContext(), UseAuthenticationCode.class)));
    }


}
