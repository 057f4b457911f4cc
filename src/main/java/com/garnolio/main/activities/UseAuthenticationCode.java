/*
 * Lets a signed-in user enter a verification code. The verify button runs only when no attempt is
 * pending, a network is available and the code is longer than one character. It logs analytics and
 * then sends the access token, the trimmed code and "102" to the invite API. A verified account
 * either opens the success screen or passes the member's details to SignUpForInvitedUsers. An
 * existing account shows a dialog whose dismissal resets to home through this activity's
 * onDismiss. The verifying flag blocks repeat requests; it is cleared on errors, on bad input and
 * in onResume.
 */
package com.garnolio.main.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garnolio.main.R;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.application.iCommunity;
import com.garnolio.main.helpers.NetworkUtils;
import com.garnolio.main.helpers.UiHelper;
import com.garnolio.main.ui.dialog.DialogHelper;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.ApiResponse;
import com.garnolio.main.prefs.UserPrefs;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class UseAuthenticationCode extends BaseActivity implements DialogHelper.DismissListener {

    String inviteCode;
    EditText inviteCodeInput;
    Button verifyButton;
    boolean verifying;
    TextView verificationText;
    ProgressBar progressBar;
    DialogHelper.DismissListener dialogCallback;

    private void openAccountSuccessScreen() {
        Intent intent = new Intent(getApplicationContext(),
                AccountSuccessCreationScreen.class);
        startActivity(intent);
    }

    /**
     * Runs the request on an io thread and delivers results on the main thread, so the callbacks
     * below may touch views.
     */
    private void verifyInviteCode2(String code) {
        ApiClient.getInvite().verifyInviteCode(
                UserPrefs.getAccessToken(),
                code.trim(),
                "102")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<ApiResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Analytics.logFirebaseEvent(
                                getApplicationContext(),
                                "Authentication",
                                "Use Confirmation code failed"
                        );
                        progressBar.setVisibility(View.GONE);
                        verifying = false;
                        // Errors hide the spinner and clear verifying first, so the user can try
                        // again after the handler reports the failure.
                        ApiErrorHandler.handelErrorCodes(e, getApplicationContext(), false, false, false, true);
                    }

                    @Override
                    public void onNext(ApiResponse apiResponse) {
                        // Only "account verified" and "account exists" are handled; any other
                        // message leaves the spinner and the verifying flag unchanged.
                        if (apiResponse.message.equals("account verified")) {
                            Analytics.logEvent(apiResponse.member.contact_details.emails.primaryEmail);
                            Analytics.logFirebaseEvent(
                                    getApplicationContext(),
                                    "Authentication",
                                    "Use Confirmation code succeeded"
                            );
                            progressBar.setVisibility(View.GONE);

                            // A primary member always gets the success screen, as does any member
                            // whose apiAction is not "true". For example, memberType "secondary"
                            // with apiAction "true" goes to the invited-user form, while apiAction
                            // "false" goes to success.
                            if (apiResponse.memberType.equals("primary") || !apiResponse.apiAction.equals("true")) {
                                openAccountSuccessScreen();
                            } else {
                                // Any exception while reading the nested member fields is printed
                                // and no screen opens.
                                try {

                                    // The mobile parts are joined with no separator, so ["12",
                                    // "345"] becomes "12345".
                                    StringBuilder number = new StringBuilder();
                                    for (String str : apiResponse.member.contact_details.phones.mobile) {
                                        number.append(str);
                                    }

                                    Intent intent = new Intent(getApplicationContext(), SignUpForInvitedUsers.class);
                                    intent.putExtra("sign up identifier", "verified user");
                                    intent.putExtra("unit_name", apiResponse.unitName);
                                    intent.putExtra("unit_id", apiResponse.unitId);
                                    intent.putExtra("secondary_firstname", apiResponse.member.firstname);
                                    // On this path apiAction is always "true", so the next screen
                                    // receives "true" as edit_flag.
                                    intent.putExtra("edit_flag", apiResponse.apiAction);
                                    intent.putExtra("secondary_lastname", apiResponse.member.lastname);
                                    intent.putExtra("secondary_mobile", number.toString());
                                    intent.putExtra("secondary_email", apiResponse.member.contact_details.emails.primaryEmail);
                                    intent.putExtra("communityId", apiResponse.member.communityId);
                                    intent.putExtra("community_name", apiResponse.member.community_name);

                                    startActivity(intent);
                                    Toast.makeText(getApplicationContext(),
                                            getApplicationContext().getString(R.string.verify_msg2),
                                            Toast.LENGTH_LONG).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        else if (apiResponse.message.equals("account exists")) {
                            // dialogCallback is this activity, so dismissing the dialog calls
                            // onDismiss below.
                            DialogHelper dialogHelper = new DialogHelper(dialogCallback);
                            dialogHelper.createTitleDialog(UseAuthenticationCode.this, "", getString(R.string.use_authentication_code_already_verified))
                                    .show();
                        }
                    }
                });
    }

    /**
     * Called when the dialog is dismissed; it sends the user home through UiHelper's reset.
     */
    @Override
    public void onDismiss() {
        UiHelper helper = new UiHelper(this);
        helper.resetAndOpenHome();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_code_screen);
        setupHeader(getString(R.string.launch_screen_use_code), true, false);
        Intent primaryData = getIntent();
        findViewById(R.id.logo).setVisibility(View.VISIBLE);
        TextView signUpButton = findViewById(R.id.signUp);
        signUpButton.setOnClickListener(v -> UiHelper.openSignUp(getApplicationContext()));
        verificationText = findViewById(R.id.verificationText);

        // An optional message from the previous screen replaces the default verification text.
        if (primaryData.getStringExtra("sign_up_user_matched") != null) {
            verificationText.setText(primaryData.getStringExtra("sign_up_user_matched"));
        }
        // Must be set before any verify click, since the account-exists dialog is built with it.
        dialogCallback = this;
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        inviteCodeInput = findViewById(R.id.invite_code);
        verifyButton = findViewById(R.id.verify);
        verifyButton.setTypeface(iCommunity.getInstance().getGroteskMedium());
        verifyButton.setOnClickListener(v -> {
            if (!verifying) {
                verifying = true;
                // When offline nothing is sent and verifying is cleared so the user can retry.
                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    inviteCode = inviteCodeInput.getText().toString();
                    // The length check counts the untrimmed input; trimming happens only when the
                    // code is sent.
                    if (inviteCode.length() > 1) {
                        Analytics.logFirebaseEvent(
                                getApplicationContext(),
                                "Authentication",
                                "Use_Confirmation code"
                        );
                        Analytics.trackCategoryEvent("SIGNUP & LOGIN",
                                "Use Verification Code");
                        verifyInviteCode2(inviteCode);
                    } else {
                        verifying = false;
                        Toast.makeText(getApplicationContext(),
                                getApplicationContext()
                                        .getString(R.string.code_error),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    verifying = false;
                }
            }
        });
    }

    /**
     * Back finishes only this screen.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Clears verifying so that returning to this screen always allows another attempt.
     */
    @Override
    public void onResume() {
        super.onResume();
        verifying = false;
    }
}
