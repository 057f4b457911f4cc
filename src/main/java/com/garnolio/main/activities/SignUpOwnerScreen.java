/*
 * Runs the sign-up form for a community unit owner: it collects name, email, mobile, password,
 * date of birth, gender and terms acceptance, validates them, and posts one registration request.
 * onCreate reads the community and unit from the launching Intent, wires the views and fetches the
 * community's own terms. A submit click runs clearFieldErrors to recompute the validation flags,
 * then validateForm walks them in a fixed order. When every check passes, registerAccount sends
 * the request and routes on the server's message to a toast, the authentication-code screen or a
 * dialog whose callbacks return to the home screen.
 */
package com.garnolio.main.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.garnolio.main.R;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.application.iCommunity;
import com.garnolio.main.hashing.Md5Hasher;
import com.garnolio.main.helpers.NetworkUtils;
import com.garnolio.main.helpers.UiHelper;
import com.garnolio.main.ui.dialog.DialogHelper;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.ApiResponse;
import com.garnolio.main.prefs.UserPrefs;
import com.garnolio.main.model2.RegisterRequest;
import com.garnolio.main.utility.DateWheel.DatePicker2;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

import java.util.Calendar;
import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class SignUpOwnerScreen extends BaseActivity implements DialogHelper.DismissListener, DialogHelper.ConfirmListener {


    EditText mobileField;
    RadioGroup genderGroup;
    /**
     * Validation flags are recomputed together by clearFieldErrors on every submit, so values set
     * earlier by the editor listeners last only until the next submit.
     */
    boolean emailValid4;
    CountryCodePicker countryCodePicker;
    boolean mobileValid;
    boolean passwordsMatch;
    boolean passwordLongEnough;
    boolean firstNameFilled;
    boolean lastNameFilled;
    boolean emailFilled;
    boolean confirmEmailFilled;
    boolean emailsMatch;
    boolean passwordFilled;
    boolean confirmPasswordFilled;
    boolean dobFilled;
    boolean termsChecked;
    boolean compoundTermsChecked;
    boolean mobileFilled;
    LinearLayout compoundTermsContainer;
    CheckBox compoundTermsCheckBox;
    TextView compoundTermsText;
    /**
     * Guards against double submission: the submit button ignores clicks while this is true,
     * registerAccount sets it, and the error and non-"success" response paths clear it.
     */
    boolean submitting;
    EditText firstNameField;
    EditText lastNameField;
    EditText emailField;
    EditText confirmEmailField;
    EditText passwordField;
    EditText confirmPasswordField;
    CheckBox termsCheckBox;
    EditText dateOfBirthField;
    DatePicker2 datePicker;
    ProgressBar progressBar;
    Button submitButton;
    /**
     * Stays empty until a radio button is chosen, which is how validateForm detects a missing
     * gender.
     */
    String gender = "";
    /**
     * Preselects the date wheel only; the date-of-birth field itself stays empty until the user
     * confirms a date, so dobFilled is still false at first.
     */
    String dateOfBirthText = "1/1/1980";
    /**
     * Set to this activity in onCreate and handed to every result dialog, so the dialog's dismiss
     * or confirm lands in onDismiss or onConfirm.
     */
    DialogHelper.ConfirmListener dialogListener;
    /**
     * Reused across submits; each attempt overwrites the same keys before logging.
     */
    HashMap<String, Object> analyticsParams = new HashMap<>();
    /**
     * These four come from the launching Intent in initViews and feed the request, analytics and
     * saved session.
     */
    private String unitName;
    private String communityName;
    private String communityDistrict;
    private String communityId;


    /**
     * Used for the "user matched" reply, passing the server's messageText to the next screen under
     * the key "sign_up_user_matched".
     */
    private void openAuthenticationCodeScreen(String message) {
        Intent intent = new Intent(getApplicationContext(), UseAuthenticationCode.class);
        intent.putExtra("sign_up_user_matched", message);
        startActivity(intent);
    }


    /**
     * Builds a fresh picker on each tap, limited to years 1900 through the current year and
     * preselected with the last confirmed date; confirming writes the same string to the picker,
     * the visible field and dateOfBirthText.
     */
    private void showDatePicker(final Activity activity) {
        DatePicker2.DatePickerBuilder builder = new DatePicker2.DatePickerBuilder(activity,
                (year, month, dayOfMonth, dateString) -> {
                    datePicker.setSelectedDate(dateString);
                    dateOfBirthField.setText(dateString);
                    dateOfBirthText = dateString;
                });

        builder.setConfirmText(getString(R.string.button_confirm));
        builder.setCancelText(getString(R.string.button_cancel));
        builder.setButtonTextSize(16);
        builder.setViewTextSize(25);
        builder.setCancelColor(Color.parseColor("#999999"));
        builder.setConfirmColor(Color.parseColor("#009900"));
        builder.setMinYear(1900);
        builder.setMaxYear(Calendar.getInstance().get(Calendar.YEAR));
        builder.setSelectedDate(dateOfBirthText);
        datePicker = builder.build();
        datePicker.show(activity);
    }

    /**
     * Validation runs first and only calls registerAccount when every check passes.
     */
    private void onSubmitClicked() {
        validateForm();
    }

    private void registerAccount() {


        // Strip a leading zero from the mobile number before adding the country code
        String mobile = mobileField.getText().toString();
        // For example "0501234567" with the picker on code +971 becomes "+971501234567"; only one
        // zero is removed, so "00501" becomes "0501".
        if (mobile.startsWith("0")) {
            mobile = mobile.replaceFirst("0", "");
        }

        // Set before the request starts so that repeated taps on the button are ignored while it
        // is in flight.
        submitting = true;
        UiHelper.applyFlag(this);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.bringToFront();
        RegisterRequest request = new RegisterRequest();
        request.setFirstname(firstNameField.getText().toString().trim());
        request.setLastname(lastNameField.getText().toString().trim());
        request.setEmail(emailField.getText().toString().trim());
        request.setMobile(countryCodePicker.getSelectedCountryCodeWithPlus() + mobile);
        request.setDob(dateOfBirthField.getText().toString());
        request.setPassword(passwordField.getText().toString().trim());
        // The flag "primary", platform "android" and app id "102" are fixed for every registration
        // from this screen.
        request.setFlag("primary");
        request.setGender(gender);
        request.setUnit(unitName);
        request.setCommunity_id(communityId);
        request.setCommunity_name(communityName);
        request.setPlatform("android");
        // The device's Firebase token travels with the request.
        request.setDevice_token(FirebaseInstanceId.getInstance().getToken());
        request.setApp_id("102");
        // The unit, email and full name pass through Md5Hasher.hash before logging; the mobile
        // number, gender, district, community and date of birth are logged as typed.
        analyticsParams.put("District Name", communityDistrict);
        analyticsParams.put("Community Name", communityName);
        analyticsParams.put("Unit Number", Md5Hasher.hash(unitName));
        analyticsParams.put("Email Address", Md5Hasher.hash(emailField.getText().toString()));
        analyticsParams.put("Mobile Number", mobileField.getText().toString());
        analyticsParams.put("Gender", gender);
        analyticsParams.put("Full Name", Md5Hasher.hash((firstNameField.getText().toString() + lastNameField.getText().toString())));
        analyticsParams.put("Date Of Birth", dateOfBirthField.getText().toString());

        // These events are sent when the request starts, before any reply, so they are logged
        // whatever the outcome.
        Analytics.logEventWithProperties("SIGNUP & LOGIN", "Complete Registration", analyticsParams, null, null, null);
        Analytics.logEvent("SIGNUP & LOGIN", "Complete Registration");
        Analytics.logFacebookEvent("fb_mobile_complete_registration");

        Analytics.logContextEvent(getApplicationContext(), "Authentication", "Sign up");

        // The network call runs on the io scheduler and its callbacks run on the main thread,
        // which the view updates inside them need.
        ApiClient.getAuth().registerPrimary(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<ApiResponse>() {

                    @Override
                    public void onCompleted() {

                    }

                    // Failure undoes what registerAccount set up (flag, progress bar, submitting)
                    // so the user can try again, then passes the error to ApiErrorHandler.
                    @Override
                    public void onError(Throwable error) {

                        UiHelper.clearFlag(SignUpOwnerScreen.this);

                        Analytics.logContextEvent(getApplicationContext(), "Authentication", "Sign up failed");

                        progressBar.setVisibility(View.GONE);
                        submitting = false;
                        ApiErrorHandler.handelErrorCodes(error, getApplicationContext(), false, false, false, false);
                    }

                    @Override
                    public void onNext(ApiResponse response) {

                        // Only the exact message "success" keeps submitting true; every other
                        // reply, including "need confirmation" and "temp user added", allows
                        // another submit.
                        if (!response.message.equals("success"))
                            submitting = false;

                        // This event is logged for every reply that reaches onNext, whatever its
                        // message.
                        Analytics.logContextEvent(getApplicationContext(), "Authentication", "Sign up succeeded");

                        progressBar.setVisibility(View.GONE);
                        try {
                            switch (response.message) {
                                // Saves the session locally but stays on this screen, showing a
                                // confirmation toast.
                                case "need confirmation":
                                    saveSessionData();
                                    UiHelper.clearFlag(SignUpOwnerScreen.this);

                                    Toast.makeText(getApplicationContext(), getString(R.string.reg_error_confirm), Toast.LENGTH_LONG).show();

                                    break;
                                // An existing account only shows a toast; no session data is
                                // saved.
                                case "user exists":

                                    submitting = false;
                                    UiHelper.clearFlag(SignUpOwnerScreen.this);

                                    Toast.makeText(getApplicationContext(), getString(R.string.account_exists), Toast.LENGTH_LONG).show();

                                    break;
                                // The server's messageText is forwarded as the extra for the
                                // authentication-code screen.
                                case "user matched":
                                    UiHelper.clearFlag(SignUpOwnerScreen.this);
                                    openAuthenticationCodeScreen(response.messageText);
                                    break;
                                case "temp user added":
                                // Any other message is treated as a completed registration
                                default:
                                    saveSessionData();

                                    // A non-empty autoAuthFail is shown as the dialog message with
                                    // an empty title; a null or empty value shows the standard
                                    // success title and message instead.
                                    if (response.autoAuthFail != null) {
                                        if (!response.autoAuthFail.isEmpty())
                                            new DialogHelper(dialogListener)
                                                    .createLogoutDialog(SignUpOwnerScreen.this, "", response.autoAuthFail)
                                                    .show();
                                        else
                                            new DialogHelper(dialogListener)
                                                    .createLogoutDialog(SignUpOwnerScreen.this, getString(R.string.reg_success_title), getString(R.string.reg_success_message))
                                                    .show();
                                    } else {
                                        new DialogHelper(dialogListener)
                                                .createLogoutDialog(SignUpOwnerScreen.this, getString(R.string.reg_success_title), getString(R.string.reg_success_message))
                                                .show();
                                    }
                                    break;
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Stores the typed credentials and the community and unit from the Intent, sets user
     * permissions to false and marks the app as not logged in; it is called for "need
     * confirmation" and for every reply that falls to the default case.
     */
    private void saveSessionData() {
        UserPrefs.setEmail(emailField.getText().toString().trim());
        UserPrefs.setUserPassword(passwordField.getText().toString().trim());
        UserPrefs.setName(firstNameField.getText().toString().trim() + " " + lastNameField.getText().toString().trim());
        UserPrefs.setProperty(unitName);
        UserPrefs.setCommunityName(communityName);
        UserPrefs.setCommunityDistrict(communityDistrict);
        UserPrefs.setUserPermissions(false);
        UserPrefs.setCommunityId(communityId);
        iCommunity.getInstance().setLoggedIn(false);
    }


    /**
     * Despite its name, it also recomputes every validation flag from the current field text and
     * marks each empty field, so validateForm must call it first to read current values.
     */
    private void clearFieldErrors() {

        ((TextInputLayout) findViewById(R.id.etFirstNameLayout)).setError(null);
        ((TextInputLayout) findViewById(R.id.etLastNameLayout)).setError(null);
        ((TextInputLayout) findViewById(R.id.etEmailLayout)).setError(null);
        ((TextInputLayout) findViewById(R.id.etConfirmEmailLayout)).setError(null);
        ((TextInputLayout) findViewById(R.id.etMobileLayout)).setError(null);
        ((TextInputLayout) findViewById(R.id.etPasswordLayout)).setError(null);
        ((TextInputLayout) findViewById(R.id.etConfirmPasswordLayout)).setError(null);
        ((TextInputLayout) findViewById(R.id.etDateOfBirthLayout)).setError(null);

        emailValid4 = new UiHelper(getApplicationContext()).isValidEmail(emailField.getText().toString().trim());
        mobileValid = new UiHelper(getApplicationContext()).isValidPhone(mobileField.getText().toString().trim());
        passwordsMatch = confirmPasswordField.getText().toString().trim().equals(passwordField.getText().toString().trim());
        // Length is counted after trimming, so "abc12" (5 characters) fails and "abc123" passes.
        passwordLongEnough = passwordField.getText().toString().trim().length() >= 6;
        firstNameFilled = !firstNameField.getText().toString().trim().isEmpty();
        lastNameFilled = !lastNameField.getText().toString().trim().isEmpty();
        emailFilled = !emailField.getText().toString().trim().isEmpty();
        confirmEmailFilled = !confirmEmailField.getText().toString().trim().isEmpty();
        emailsMatch = emailField.getText().toString().trim().toLowerCase().equals(confirmEmailField.getText().toString().trim().toLowerCase());
        passwordFilled = !passwordField.getText().toString().trim().isEmpty();
        confirmPasswordFilled = !confirmPasswordField.getText().toString().trim().isEmpty();
        dobFilled = !dateOfBirthField.getText().toString().trim().isEmpty();
        termsChecked = termsCheckBox.isChecked();
        compoundTermsChecked = compoundTermsCheckBox.isChecked();
        mobileFilled = !mobileField.getText().toString().trim().isEmpty();

        if (!firstNameFilled)
            ((TextInputLayout) findViewById(R.id.etFirstNameLayout)).setError(getString(R.string.reg_firstName_empty));

        if (!lastNameFilled)
            ((TextInputLayout) findViewById(R.id.etLastNameLayout)).setError(getString(R.string.reg_lastName_empty));

        if (!emailFilled)
            ((TextInputLayout) findViewById(R.id.etEmailLayout)).setError(getString(R.string.reg_email_empty));

        if (!confirmEmailFilled)
            ((TextInputLayout) findViewById(R.id.etConfirmEmailLayout)).setError(getString(R.string.reg_confirmEmail_empty));

        if (!mobileFilled)
            ((TextInputLayout) findViewById(R.id.etMobileLayout)).setError(getString(R.string.reg_mobile_empty));

        if (!passwordFilled)
            ((TextInputLayout) findViewById(R.id.etPasswordLayout)).setError(getString(R.string.reg_password_empty));

        if (!confirmPasswordFilled)
            ((TextInputLayout) findViewById(R.id.etConfirmPasswordLayout)).setError(getString(R.string.reg_confirmPassword_empty));

        if (!dobFilled)
            ((TextInputLayout) findViewById(R.id.etDateOfBirthLayout)).setError(getString(R.string.reg_dateOfBirth_empty));


    }


    /**
     * Checks run in a fixed order and only the first failure is reported by toast, with the
     * matching field error where one applies; every failure resets submitting.
     */
    private void validateForm() {


        clearFieldErrors();

        if (!firstNameFilled) {
            submitting = false;
            Toast.makeText(getApplicationContext(), getString(R.string.reg_firstName_empty), Toast.LENGTH_SHORT).show();
        } else if (!lastNameFilled) {
            submitting = false;
            Toast.makeText(getApplicationContext(), getString(R.string.reg_lastName_empty), Toast.LENGTH_SHORT).show();
        } else if (!emailFilled) {
            submitting = false;
            Toast.makeText(getApplicationContext(), getString(R.string.reg_email_empty), Toast.LENGTH_SHORT).show();
        } else if (!confirmEmailFilled) {
            submitting = false;
            Toast.makeText(getApplicationContext(), getString(R.string.reg_confirmEmail_empty), Toast.LENGTH_SHORT).show();
        } else if (!emailValid4) {
            ((TextInputLayout) findViewById(R.id.etEmailLayout)).setError(getString(R.string.reg_email_valid));
            submitting = false;
            Toast.makeText(getApplicationContext(), getString(R.string.reg_email_valid), Toast.LENGTH_SHORT).show();
        } else if (!emailsMatch) {
            ((TextInputLayout) findViewById(R.id.etEmailLayout)).setError(getString(R.string.reg_email_match));
            ((TextInputLayout) findViewById(R.id.etConfirmEmailLayout)).setError(getString(R.string.reg_email_match));
            submitting = false;
            Toast.makeText(getApplicationContext(), getString(R.string.reg_email_match), Toast.LENGTH_SHORT).show();
        } else if (!mobileFilled) {
            submitting = false;
            Toast.makeText(getApplicationContext(), getString(R.string.reg_mobile_empty), Toast.LENGTH_SHORT).show();
        } else if (!mobileValid) {
            ((TextInputLayout) findViewById(R.id.etMobileLayout)).setError(getString(R.string.reg_mobile_valid));
            submitting = false;
            Toast.makeText(getApplicationContext(), getString(R.string.reg_mobile_valid), Toast.LENGTH_LONG).show();
        } else if (!passwordFilled) {
            submitting = false;
            Toast.makeText(getApplicationContext(), getString(R.string.reg_password_empty), Toast.LENGTH_SHORT).show();
        } else if (!passwordLongEnough) {
            ((TextInputLayout) findViewById(R.id.etPasswordLayout)).setError(getString(R.string.password_length_error));
            submitting = false;
            Toast.makeText(getApplicationContext(), getString(R.string.password_length_error), Toast.LENGTH_LONG).show();
        } else if (!confirmPasswordFilled) {
            submitting = false;
            Toast.makeText(getApplicationContext(), getString(R.string.reg_confirmPassword_empty), Toast.LENGTH_LONG).show();
        } else if (!passwordsMatch) {
            ((TextInputLayout) findViewById(R.id.etPasswordLayout)).setError(getString(R.string.reg_pass_valid));
            ((TextInputLayout) findViewById(R.id.etConfirmPasswordLayout)).setError(getString(R.string.reg_pass_valid));
            submitting = false;
            Toast.makeText(getApplicationContext(), getString(R.string.reg_pass_valid), Toast.LENGTH_LONG).show();
        } else if (!dobFilled) {
            submitting = false;
            Toast.makeText(getApplicationContext(), getString(R.string.reg_dateOfBirth_empty), Toast.LENGTH_LONG).show();
        } else if (!(gender.length() > 1)) {
            submitting = false;
            Toast.makeText(getApplicationContext(), getString(R.string.reg_gender_empty), Toast.LENGTH_LONG).show();
        } else if (!termsChecked) {
            submitting = false;
            Toast.makeText(getApplicationContext(), getString(R.string.reg_termsAndConditions_check), Toast.LENGTH_SHORT).show();
        } else if (compoundTermsContainer.getVisibility() == View.VISIBLE && !compoundTermsChecked) {
            // The community's own terms must be accepted when they are shown
            submitting = false;
            Toast.makeText(getApplicationContext(), getString(R.string.reg_termsAndConditions_check), Toast.LENGTH_SHORT).show();
        } else {
            // With no network, nothing is sent and no message is shown here; submitting is not
            // set, so the button can be tapped again.
            if (NetworkUtils.isNetworkAvailable(getApplicationContext()))
                registerAccount();
        }
    }

    /**
     * Fetches the community's terms entry; only when termsFlag is 1 does it reveal the second
     * checkbox and build a tappable link to termsURL.
     */
    private void loadTermsText() {
        ApiClient.getStaticContent().communityDetails(communityId, "terms")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.content.termsFlag == 1) {
                        compoundTermsContainer.setVisibility(View.VISIBLE);
                        // The link is built as HTML and rendered with Html.fromHtml;
                        // LinkMovementMethod is what makes the anchor open when tapped.
                        String text = "By clicking the Submit, you agree to our " + String.format("<a href=\"%s\">Terms and Conditions</a> ", response.content.termsURL)
                                + " and have read the community Guidelines and Policies.";
                        compoundTermsText.setText(Html.fromHtml(text));
                        compoundTermsText.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                }, error -> {
                    // A failed fetch leaves the container hidden, so the second terms check is
                    // skipped during validation.
                    ApiErrorHandler.handelErrorCodes(error, this, false, false, false, false);
                });
    }

    /**
     * Must run after setContentView because it looks up every view by id, and before
     * loadTermsText, which reads communityId and compoundTermsContainer set here.
     */
    private void initViews() {
        setupHeader(getString(R.string.sign_up_header_title), true, false);
        Intent i = getIntent();
        TextView signInButton = (TextView) findViewById(R.id.signIn);
        signInButton.setOnClickListener(view -> UiHelper.openHome(getApplicationContext()));

        countryCodePicker = (CountryCodePicker) findViewById(R.id.countryCode);

        // These extras are read once; a missing one stays null and is sent and saved as null.
        communityId = i.getStringExtra("signUp_communityId");
        communityName = i.getStringExtra("signUp_communityName");
        communityDistrict = i.getStringExtra("signUp_communityDistrict");
        unitName = i.getStringExtra("signUp_unitName");
        TextView termsText = (TextView) findViewById(R.id.termsAndConditionsText);
        termsText.setMovementMethod(LinkMovementMethod.getInstance());

        compoundTermsText = (TextView) findViewById(R.id.compoundTermsAndConditionsText);

        termsCheckBox = (CheckBox) findViewById(R.id.termsAndConditionsCheckBox);
        compoundTermsCheckBox = (CheckBox) findViewById(R.id.compoundTermsAndConditionsCheckBox);

        dateOfBirthField = (EditText) findViewById(R.id.dateOfBirth);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        firstNameField = (EditText) findViewById(R.id.firstName);
        lastNameField = (EditText) findViewById(R.id.lastName);
        emailField = (EditText) findViewById(R.id.email);
        confirmEmailField = (EditText) findViewById(R.id.confirm_email);
        mobileField = (EditText) findViewById(R.id.mobile);
        passwordField = (EditText) findViewById(R.id.password);
        confirmPasswordField = (EditText) findViewById(R.id.confirm_password);
        genderGroup = (RadioGroup) findViewById(R.id.radioGender);
        submitButton = findViewById(R.id.actionButton);
        submitButton.setTypeface(iCommunity.getInstance().getGroteskMedium());

        compoundTermsContainer = (LinearLayout) findViewById(R.id.compoundTermsContainer);

        // Sets mobileValid when the keyboard action fires; submit recomputes it from the trimmed
        // text anyway.
        mobileField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                mobileValid = new UiHelper(getApplicationContext()).isValidPhone(mobileField.getText().toString());
                return false;
            }
        });


        // Any checked id other than male or female, including the -1 a cleared group reports, maps
        // to "other".
        genderGroup.setOnCheckedChangeListener((radioGroup, i1) -> {
            if (i1 == R.id.male)
                gender = "Male";
            else if (i1 == R.id.female)
                gender = "Female";
            else
                gender = "other";
        });


        emailField.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                new UiHelper(getApplicationContext()).isValidEmail(emailField.getText().toString());
            }
            return false;
        });

        // Combines format validity with an exact, case-sensitive match against the first email
        // field; clearFieldErrors later replaces this value at submit.
        confirmEmailField.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                emailValid4 = new UiHelper(getApplicationContext()).isValidEmail(confirmEmailField.getText().toString()) && emailField.getText().toString().trim().equals(confirmEmailField.getText().toString().trim());
            }
            return false;
        });

        // Only ever sets passwordsMatch to true here; a mismatch shows a toast, and
        // clearFieldErrors recomputes the flag on submit.
        confirmPasswordField.setOnEditorActionListener((v, actionId, event) -> {
            if (confirmPasswordField.getText().toString().trim().equals(passwordField.getText().toString().trim())) {
                passwordsMatch = true;
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.password_match_error), Toast.LENGTH_SHORT).show();
            }
            return false;
        });


        // Clicks while a request is in flight are dropped.
        submitButton.setOnClickListener(view -> {
            if (!submitting)
                onSubmitClicked();
        });

        Calendar.getInstance();
        // The date field accepts no typing, no focus and no cursor, so the picker is the only way
        // to fill it.
        dateOfBirthField.setInputType(InputType.TYPE_NULL);
        dateOfBirthField.setFocusable(false);
        dateOfBirthField.setCursorVisible(false);
        dateOfBirthField.setShowSoftInputOnFocus(false);
        dateOfBirthField.setOnClickListener(view -> {
            dateOfBirthField.setShowSoftInputOnFocus(false);
            showDatePicker(SignUpOwnerScreen.this);
        });
    }

    /**
     * Called when the result dialog is dismissed; it resets through UiHelper and returns to the
     * home screen.
     */
    @Override
    public void onDismiss() {
        new UiHelper(this).resetAndOpenHome();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_owner_screen);
        initViews();
        loadTermsText();
        // dialogListener is only read once a registration reply arrives, which needs a submit
        // click after onCreate has finished.
        dialogListener = this;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Confirming the result dialog opens the home screen without the reset that onDismiss
     * performs.
     */
    @Override
    public void onConfirm() {
        UiHelper.openHome(getApplicationContext());
    }
}
