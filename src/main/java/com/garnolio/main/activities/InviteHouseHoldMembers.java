/*
 * Collects a household member's first name, last name, email and mobile, checks them, and posts
 * them with the stored unit and community details to the invite endpoint. The action button runs
 * validateAndSubmit, which calls submitInvite only when all four fields are non-empty and the
 * phone and email checks pass. The server's reply message picks either a toast or, on success, a
 * confirm dialog. That dialog's choices either clear the fields for another invite or open the
 * main screen. A 401 error triggers a token refresh and then resends the invite.
 */
package com.garnolio.main.activities;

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
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.helpers.UiHelper;
import com.garnolio.main.ui.dialog.DialogHelper;
import com.garnolio.main.model2.ExtendTenancyRequest;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.ApiResponse;
import com.garnolio.main.model.LoginResponse;
import com.garnolio.main.prefs.UserPrefs;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The activity also listens to its own success dialog, through mlisteners.
 */
public class InviteHouseHoldMembers extends BaseActivity implements DialogHelper.ActionListener {

    EditText firstNameField;
    EditText lastNameField;
    EditText emailField;
    EditText mobileField;
    ProgressBar progressBar;
    /**
     * Holds the result of the latest email check from validateAndSubmit and is overwritten on each
     * attempt.
     */
    boolean isEmailValid;
    /**
     * Set to this activity in onCreate and handed to DialogHelper, so the success dialog's choices
     * arrive in onPositive and onNegative below.
     */
    private DialogHelper.ActionListener mlisteners;


    /**
     * One listener serves both the action button and the skip link; bindViews attaches it to each,
     * and the view id tells them apart.
     */
    private View.OnClickListener clickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            if (view.getId()==R.id.actionButton)
            {
                // Runs before validation, so it happens even when the input is then rejected.
                UiHelper.clearFlag(InviteHouseHoldMembers.this);
                validateAndSubmit(firstNameField.getText().toString(),lastNameField.getText().toString(),emailField.getText().toString(),mobileField.getText().toString());
            }
            else if (view.getId()==R.id.skipStep){
                // Skipping opens the main screen without sending anything.
                UiHelper.openMain(getApplicationContext());
            }
        }
    };
    /**
     * Builds the request from the trimmed field text plus the unit and community values kept in
     * UserPrefs, shows the progress bar, and sends the request. The call runs on an IO thread and
     * its callbacks run on the main thread, so they can touch views. The fields are read again on
     * every call, so the retry after a token refresh sends whatever is typed at that moment.
     */
    private void submitInvite() {
        Analytics.logFirebaseEvent(getApplicationContext(), "Invite_to_iCommunity","Invite Household");

        progressBar.setVisibility(View.VISIBLE);
        // Keeps the spinner drawn above the form fields while the request runs.
        progressBar.bringToFront();
        ExtendTenancyRequest extendTenancyRequest=new ExtendTenancyRequest();
        extendTenancyRequest.setEmail(emailField.getText().toString().trim());
        extendTenancyRequest.setFirstname(firstNameField.getText().toString().trim());
        extendTenancyRequest.setLastname(lastNameField.getText().toString().trim());
        extendTenancyRequest.setMobile(mobileField.getText().toString().trim());
        extendTenancyRequest.setUnit_name(UserPrefs.getProperty());
        extendTenancyRequest.setUnit_id(UserPrefs.getPropertyId());
        extendTenancyRequest.setCommunity_id(UserPrefs.getCommunityId());
        extendTenancyRequest.setCommunity_name(UserPrefs.getCommunityName());
        ApiClient.getInvite().addHouseHoldMember(UserPrefs.getAccessToken(),extendTenancyRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new rx.Subscriber<ApiResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        progressBar.setVisibility(View.GONE);
                        // The handler gets the error and four false flags. Its returned code picks
                        // the branch: 401 starts a refresh, and any other code shows the generic
                        // error toast.
                        int errorCode= ApiErrorHandler.handelErrorCodes(e,getApplicationContext(),false,false,false,false);
                        if (errorCode==401){
                            // Refresh the session and retry the invite
                            SessionManager.refreshToken2(new rx.Subscriber<LoginResponse>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onNext(LoginResponse loginResponse) {
                                    // Each successful refresh repeats the whole send, including
                                    // the analytics event and the progress bar.
                                    submitInvite();
                                }
                            },getApplicationContext());

                        }else {
                            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
                            progressBar.setVisibility(View.GONE);

                        }
                    }

                    @Override
                    public void onNext(ApiResponse apiResponse) {
                        // Turns the server's message text into an index. Any other message leaves
                        // -1, which matches no case below, so only the progress bar is hidden.
                        int i = -1;
                        switch (apiResponse.message) {
                            case "success":
                                i = 0;
                                break;
                            case "user exists":
                                i = 1;
                                break;
                            case "needs verification":
                                i = 2;
                                break;
                            case "account deactivated":
                                i = 3;
                                break;
                        }
                        switch (i) {
                            case 0:
                                // The dialog reports back through mlisteners, so its buttons land
                                // in onPositive, which clears the form, or in onNegative, which
                                // opens the main screen.
                                DialogHelper dialog=new DialogHelper(mlisteners);
                                dialog.createConfirmDialog(InviteHouseHoldMembers.this,getString(R.string.invite_houseHold_success_message),getString(R.string.invite_houseHold_dialog_add_another_option),
                                        getString(R.string.invite_houseHold_dialog_done_option)).show();

                                break;
                            case 1:
                                Toast.makeText(getApplicationContext(), getString(R.string.account_exists), Toast.LENGTH_SHORT).show();
                                break;
                            case 2:
                                Toast.makeText(getApplicationContext(), getString(R.string.user_verification), Toast.LENGTH_SHORT).show();
                                break;
                            case 3:
                                Toast.makeText(getApplicationContext(), getString(R.string.deactivated_user), Toast.LENGTH_SHORT).show();
                                break;
                        }
                        // Runs after every reply, whether or not its message matched.
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }


    /**
     * Empties the four inputs in place so the same form can invite another member.
     */
    private void clearFields() {
        firstNameField.getText().clear();
        lastNameField.getText().clear();
        emailField.getText().clear();
        mobileField.getText().clear();
    }

    /**
     * Must run after setContentView, because it looks views up in the inflated layout.
     */
    private void bindViews(){
        Button actionButton=(Button)findViewById(R.id.actionButton);
        actionButton.setOnClickListener(clickListener);
        TextView skipStep=(TextView)findViewById(R.id.skipStep);
        skipStep.setOnClickListener(clickListener);
        progressBar=(ProgressBar)findViewById(R.id.progressBar);
        firstNameField=(EditText)findViewById(R.id.firstName);
        lastNameField=(EditText)findViewById(R.id.lastName);
        emailField=(EditText)findViewById(R.id.email);
        mobileField=(EditText)findViewById(R.id.mobile);

    }

    /**
     * Checks run in a fixed order and report only the first failure: empty first name, last name,
     * email, mobile, then phone format, then email format. For example, an empty last name
     * together with a bad email shows only the last-name toast. Lengths are tested on the
     * untrimmed text, while submitInvite trims what it sends.
     */
    public void validateAndSubmit(String fname, String lname, String email, String mobile) {

        if(fname.length() < 1){
            Toast.makeText(getApplicationContext(),getString(R.string.reg_firstName_empty),Toast.LENGTH_SHORT).show();
        }
        else if(lname.length() < 1){
            Toast.makeText(getApplicationContext(),getString(R.string.reg_lastName_empty),Toast.LENGTH_SHORT).show();
        }
        else if(email.length() < 1){
            Toast.makeText(getApplicationContext(),getString(R.string.reg_email_empty),Toast.LENGTH_SHORT).show();
        }
        else if(mobile.length() < 1){
            Toast.makeText(getApplicationContext(),getString(R.string.reg_mobile_empty),Toast.LENGTH_SHORT).show();
        }
        else {
            isEmailValid = new UiHelper(getApplicationContext()).isValidEmail(email);
            boolean isMobileValid = new UiHelper(getApplicationContext()).isValidPhone(mobile);

            // The phone format is tested before the email, so when both are invalid only the phone
            // message appears.
            if (!new UiHelper(getApplicationContext()).isValidPhone(mobile)){
                Toast.makeText(getApplicationContext(),getString(R.string.reg_mobile_valid),Toast.LENGTH_LONG).show();
            }

            else if (!isEmailValid) {
                Toast.makeText(getApplicationContext(), getString(R.string.reg_email_valid), Toast.LENGTH_LONG).show();
            }
            else {
                submitInvite();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_users_screen);
        // Set before bindViews, so the listener exists before any click can reach the success
        // dialog.
        mlisteners =this;
        bindViews();
        // The header reads the add-family-member title only when the intent extra
        // "invite_household" carries that same string. Otherwise, including when the extra is
        // absent, the profile header is used.
        String text =getIntent().getStringExtra("invite_household");
        setupHeader(text !=null && text.equals("invite_household")?
                getString(R.string.add_family_member):getString(R.string.profile_header),
                true,true);

    }


    @Override
    public void onNegative() {
        // The negative choice on the success dialog leaves this screen for the main screen.
        UiHelper.openMain(getApplicationContext());

    }

    @Override
    public void onPositive() {
        // The positive choice keeps the activity open with an empty form for the next invite.
        clearFields();
    }
}
