/*
 * Lets an invited secondary user finish registering. In onCreate, setupViews wires up the form
 * first, and loadIntentData then fills and locks the name, email, unit and community values from
 * the invitation. Tapping submit runs validateFields, which recomputes every boolean flag from the
 * current text and marks empty inputs. validateAndRegister then reports only the first failing
 * check, in a fixed order. registerSecondaryUser posts a RegisterRequest on an IO thread and
 * handles the reply on the main thread. The click handler and the request callbacks share the
 * submitting flag, which blocks repeat submissions while a request is pending and after it
 * succeeds.
 */
package com.garnolio.main.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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
import com.garnolio.main.helpers.NetworkUtils;
import com.garnolio.main.helpers.UiHelper;
import com.garnolio.main.ui.dialog.DialogHelper;
import com.garnolio.main.logging.AppLogger;
import com.garnolio.main.model2.RegisterRequest;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.ApiResponse;
import com.garnolio.main.utility.DateWheel;

import java.util.Calendar;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class SignUpForInvitedUsers extends BaseActivity implements DialogHelper.DismissListener,
        DialogHelper.ConfirmListener {

    Button submitButton;
    EditText firstNameField;
    EditText lastNameField;
    EditText emailField;
    EditText confirmEmailField;
    EditText passwordField;
    EditText confirmPasswordField;
    EditText dateOfBirthField;
    EditText mobileField;
    CheckBox termsCheckBox;
    DateWheel.DatePicker2 datePickerDialog;
    RadioGroup genderGroup;
    DialogHelper.DismissListener listener;
    /**
     * The flags below are written by validateFields on every submit and read by
     * validateAndRegister. Values the editor listeners put into mobileValid, emailValid3 and
     * passwordsMatch are overwritten before they are read.
     */
    boolean mobileValid;
    boolean emailValid3;
    boolean passwordsMatch;
    boolean passwordLengthValid;
    boolean hasFirstName;
    boolean hasLastName;
    boolean hasCommunity;
    boolean hasUnit;
    boolean hasEmail;
    boolean hasConfirmEmail;
    boolean emailsMatch;
    boolean hasPassword;
    boolean hasConfirmPassword;
    boolean hasDateOfBirth;
    boolean termsAccepted;
    boolean hasMobile;
    /**
     * Starts empty, so hasCommunity fails unless loadIntentData replaces it with the communityId
     * extra.
     */
    String communityId = "";
    String communityName = "";
    String unitId;
    String unitName;
    /**
     * Sets where the picker first opens and is replaced by each picked date, so reopening starts
     * from the last choice. The request sends the date field's text, not this value.
     */
    String dateOfBirth = "1/1/1980";
    /**
     * Stays empty until a gender radio button is chosen. Every choice sets a value longer than one
     * character, which is what validateAndRegister tests.
     */
    String gender = "";
    ProgressBar progressBar;
    /**
     * Becomes true when a request starts. Error and server-side failure reset it, but success
     * leaves it true, so the button stays inert while the success dialog is showing.
     */
    boolean submitting;


    /**
     * Builds a new wheel picker on each tap, limited to the years 1900 through the current year
     * and opened at dateOfBirth. The callback copies the chosen date into the picker, into the
     * read-only date field and into dateOfBirth, so the next opening starts from it.
     */
    private void showDatePicker(final Activity activity) {
        DateWheel.DatePicker2.DatePickerBuilder builder = new DateWheel.DatePicker2.DatePickerBuilder(activity,
                (year, month, day, selectedDate) -> {
                    datePickerDialog.setSelectedDate(selectedDate);
                    dateOfBirthField.setText(selectedDate);
                    dateOfBirth = selectedDate;
                });
        builder.setConfirmText(getString(R.string.button_confirm));
        builder.setCancelText(getString(R.string.button_cancel));
        builder.setButtonTextSize(16);
        builder.setTitleTextSize(25);
        builder.setTextColor(Color.parseColor("#999999"));
        builder.setSelectedTextColor(Color.parseColor("#009900"));
        builder.setMinYear(1900);
        builder.setMaxYear(Calendar.getInstance().get(Calendar.YEAR));
        builder.setInitialDate(dateOfBirth);
        datePickerDialog = builder.build();
        datePickerDialog.show(activity);
    }

    private void attemptSignUp() {
        validateAndRegister();
    }

    /**
     * Locks the form through submitting and the UiHelper flag, then sends the trimmed field values
     * along with the unit and community data taken from the intent. Mobile and date of birth are
     * sent untrimmed, and unitName fills both unit and unit_name.
     */
    private void registerSecondaryUser() {
        submitting = true;
        UiHelper.applyFlag(this);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.bringToFront();
        RegisterRequest request = new RegisterRequest();
        request.setFirstname(firstNameField.getText().toString().trim());
        request.setLastname(lastNameField.getText().toString().trim());
        request.setEmail(emailField.getText().toString().trim());
        request.setMobile(mobileField.getText().toString());
        request.setDob(dateOfBirthField.getText().toString());
        request.setPassword(passwordField.getText().toString().trim());
        request.setGender(gender);
        request.setUnit(unitName);
        request.setUnit_id(unitId);
        request.setUnit_name(unitName);
        request.setCommunity_id(communityId);
        request.setCommunity_name(communityName);
        request.setPlatform("android");
        request.setApp_id("102");
        request.setDevice_token(FirebaseInstanceId.getInstance().getToken());
        // subscribeOn runs the request on an IO thread, and observeOn delivers the callbacks on
        // the main thread, which they need because they change views and show toasts and dialogs.
        ApiClient.getAuth().registerSecondary(request).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Subscriber<ApiResponse>() {
            @Override
            public void onCompleted() {
            }

            // A transport or HTTP failure unlocks the form and hides the spinner before the shared
            // handler reports it, so the user can try again.
            @Override
            public void onError(Throwable throwable) {
                UiHelper.clearFlag(SignUpForInvitedUsers.this);
                progressBar.setVisibility(View.GONE);
                submitting = false;
                ApiErrorHandler.handelErrorCodes(throwable, getApplicationContext(), false, false, false, false);
            }

            @Override
            public void onNext(ApiResponse response) {
                progressBar.setVisibility(View.GONE);
                try {
                    // Only the exact message "success" counts. The success dialog reports its
                    // dismissal through listener to onDismiss, and the form stays locked until
                    // then. Any other message is shown to the user word for word and the form is
                    // unlocked.
                    if (response.message.equals("success")) {
                        new DialogHelper(listener).createTitleDialog(SignUpForInvitedUsers.this, "",
                                getString(R.string.reg_invited_user_succeeded)).show();
                    } else {
                        UiHelper.clearFlag(SignUpForInvitedUsers.this);
                        submitting = false;
                        Toast.makeText(getApplicationContext(), response.message, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // A null response or null message throws and lands here. It is logged and the
                    // form is unlocked, but the user sees no message.
                    AppLogger.warn(e.getMessage());
                    UiHelper.clearFlag(SignUpForInvitedUsers.this);
                    submitting = false;
                }
            }
        });
    }

    /**
     * Clears all eight layout errors first so marks from an earlier attempt do not linger, then
     * recomputes every flag from trimmed text. Only empty-field errors are set here; format and
     * mismatch errors are left to validateAndRegister, which marks just the first one that fails.
     */
    private void validateFields() {
        final TextInputLayout FirstNameLayout = (TextInputLayout) findViewById(R.id.etFirstNameLayout);
        final TextInputLayout LastNameLayout = (TextInputLayout) findViewById(R.id.etLastNameLayout);
        final TextInputLayout EmailLayout = (TextInputLayout) findViewById(R.id.etEmailLayout);
        final TextInputLayout ConfirmEmailLayout = (TextInputLayout) findViewById(R.id.etConfirmEmailLayout);
        final TextInputLayout MobileLayout = (TextInputLayout) findViewById(R.id.etMobileLayout);
        final TextInputLayout PasswordLayout = (TextInputLayout) findViewById(R.id.etPasswordLayout);
        final TextInputLayout ConfirmPasswordLayout = (TextInputLayout) findViewById(R.id.etConfirmPasswordLayout);
        final TextInputLayout DateOfBirthLayout = (TextInputLayout) findViewById(R.id.etDateOfBirthLayout);

        FirstNameLayout.setError(null);
        LastNameLayout.setError(null);
        EmailLayout.setError(null);
        ConfirmEmailLayout.setError(null);
        MobileLayout.setError(null);
        PasswordLayout.setError(null);
        ConfirmPasswordLayout.setError(null);
        DateOfBirthLayout.setError(null);

        emailValid3 = new UiHelper(getApplicationContext()).isValidEmail(emailField.getText().toString().trim());
        mobileValid = new UiHelper(getApplicationContext()).isValidPhone(mobileField.getText().toString().trim());
        // Password comparison is exact after trimming, with no case folding, unlike the email
        // comparison below.
        passwordsMatch = confirmPasswordField.getText().toString().trim().equals(passwordField.getText().toString().trim());
        // Length is measured after trimming, so "  abc12  " counts as 5 characters and fails the
        // 6-character minimum.
        passwordLengthValid = passwordField.getText().toString().trim().length() >= 6;
        hasFirstName = !firstNameField.getText().toString().trim().isEmpty();
        hasLastName = !lastNameField.getText().toString().trim().isEmpty();
        // unitName comes from the intent rather than from a field, so this flag depends only on
        // the extras.
        hasUnit = !unitName.trim().isEmpty();
        hasEmail = !emailField.getText().toString().trim().isEmpty();
        hasConfirmEmail = !confirmEmailField.getText().toString().trim().isEmpty();
        emailsMatch = emailField.getText().toString().trim().toLowerCase().equals(confirmEmailField.getText().toString().trim().toLowerCase());
        hasPassword = !passwordField.getText().toString().trim().isEmpty();
        hasConfirmPassword = !confirmPasswordField.getText().toString().trim().isEmpty();
        hasDateOfBirth = !dateOfBirthField.getText().toString().trim().isEmpty();
        termsAccepted = termsCheckBox.isChecked();
        hasCommunity = !communityId.isEmpty();
        hasMobile = !mobileField.getText().toString().trim().isEmpty();
        if (!hasFirstName) {
            FirstNameLayout.setError(getString(R.string.reg_firstName_empty));
        }
        if (!hasLastName) {
            LastNameLayout.setError(getString(R.string.reg_lastName_empty));
        }
        if (!hasEmail) {
            EmailLayout.setError(getString(R.string.reg_email_empty));
        }
        if (!hasConfirmEmail) {
            ConfirmEmailLayout.setError(getString(R.string.reg_confirmEmail_empty));
        }
        if (!hasMobile) {
            MobileLayout.setError(getString(R.string.reg_mobile_empty));
        }
        if (!hasPassword) {
            PasswordLayout.setError(getString(R.string.reg_password_empty));
        }
        if (!hasConfirmPassword) {
            ConfirmPasswordLayout.setError(getString(R.string.reg_confirmPassword_empty));
        }
        if (!hasDateOfBirth) {
            DateOfBirthLayout.setError(getString(R.string.reg_dateOfBirth_empty));
        }
    }

    /**
     * Must run after setupViews, because it writes into the EditText fields that setupViews looks
     * up. The email is also copied into the confirm field, so hasConfirmEmail and emailsMatch hold
     * even though that field is hidden below. Mobile stays editable.
     */
    private void loadIntentData() {
        Intent intent = getIntent();
        unitName = intent.getStringExtra("unit_name");
        firstNameField.setText(intent.getStringExtra("secondary_firstname"));
        lastNameField.setText(intent.getStringExtra("secondary_lastname"));
        emailField.setText(intent.getStringExtra("secondary_email"));
        confirmEmailField.setText(intent.getStringExtra("secondary_email"));
        mobileField.setText(intent.getStringExtra("secondary_mobile"));
        unitId = intent.getStringExtra("unit_id");
        communityId = intent.getStringExtra("communityId");
        communityName = intent.getStringExtra("community_name");

        // disable editing fields.
        emailField.setFocusable(false);
        confirmEmailField.setFocusable(false);
        firstNameField.setFocusable(false);
        lastNameField.setFocusable(false);
        // The country code view is hidden, and mobile validity is left entirely to
        // UiHelper.isValidPhone.
        findViewById(R.id.countryCode).setVisibility(View.GONE);
        ((TextInputLayout) findViewById(R.id.etConfirmEmailLayout)).setVisibility(View.GONE);
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure, showing a single toast.
     * Format and mismatch failures also set the matching layout error. Example: with an empty last
     * name and a 4-character password, only the last-name toast appears, and the password length
     * error shows only once the last name is filled.
     */
    private void validateAndRegister() {
        validateFields();
        if (!hasFirstName) {
            submitting = false;
            Toast.makeText(getApplicationContext(), getString(R.string.reg_firstName_empty), Toast.LENGTH_SHORT).show();
        } else if (!hasLastName) {
            submitting = false;
            Toast.makeText(getApplicationContext(), getString(R.string.reg_lastName_empty), Toast.LENGTH_SHORT).show();
        } else if (!hasUnit) {
            submitting = false;
            Toast.makeText(getApplicationContext(), getString(R.string.reg_unit_empty), Toast.LENGTH_SHORT).show();
        } else if (!hasEmail) {
            submitting = false;
            Toast.makeText(getApplicationContext(), getString(R.string.reg_email_empty), Toast.LENGTH_SHORT).show();
        } else if (!hasConfirmEmail) {
            submitting = false;
            Toast.makeText(getApplicationContext(), getString(R.string.reg_confirmEmail_empty), Toast.LENGTH_SHORT).show();
        }
        else if (!emailValid3) {
            final TextInputLayout EmailLayout = (TextInputLayout) findViewById(R.id.etEmailLayout);
            EmailLayout.setError(getString(R.string.reg_email_valid));
            submitting = false;
            Toast.makeText(getApplicationContext(), getString(R.string.reg_email_valid), Toast.LENGTH_SHORT).show();
        } else if (!emailsMatch) {
            final TextInputLayout EmailLayout = (TextInputLayout) findViewById(R.id.etEmailLayout);
            EmailLayout.setError(getString(R.string.reg_email_match));
            final TextInputLayout ConfirmEmailLayout = (TextInputLayout) findViewById(R.id.etConfirmEmailLayout);
            ConfirmEmailLayout.setError(getString(R.string.reg_email_match));
            submitting = false;
            Toast.makeText(getApplicationContext(), getString(R.string.reg_email_match), Toast.LENGTH_SHORT).show();
        } else if (!hasMobile) {
            submitting = false;
            Toast.makeText(getApplicationContext(), getString(R.string.reg_mobile_empty), Toast.LENGTH_SHORT).show();
        } else if (!mobileValid) {
            final TextInputLayout MobileLayout = (TextInputLayout) findViewById(R.id.etMobileLayout);
            MobileLayout.setError(getString(R.string.reg_mobile_valid));
            submitting = false;
            Toast.makeText(getApplicationContext(), getString(R.string.reg_mobile_valid), Toast.LENGTH_LONG).show();
        } else if (!hasPassword) {
            submitting = false;
            Toast.makeText(getApplicationContext(), getString(R.string.reg_password_empty), Toast.LENGTH_SHORT).show();
        } else if (!passwordLengthValid) {
            final TextInputLayout PasswordLayout = (TextInputLayout) findViewById(R.id.etPasswordLayout);
            PasswordLayout.setError(getString(R.string.password_length_error));
            submitting = false;
            Toast.makeText(getApplicationContext(), getString(R.string.password_length_error), Toast.LENGTH_LONG).show();
        } else if (!hasConfirmPassword) {
            submitting = false;
            Toast.makeText(getApplicationContext(), getString(R.string.reg_confirmPassword_empty), Toast.LENGTH_LONG).show();
        } else if (!passwordsMatch) {
            final TextInputLayout PasswordLayout = (TextInputLayout) findViewById(R.id.etPasswordLayout);
            PasswordLayout.setError(getString(R.string.reg_pass_valid));
            final TextInputLayout ConfirmPasswordLayout = (TextInputLayout) findViewById(R.id.etConfirmPasswordLayout);
            ConfirmPasswordLayout.setError(getString(R.string.reg_pass_valid));
            submitting = false;
            Toast.makeText(getApplicationContext(), getString(R.string.reg_pass_valid), Toast.LENGTH_LONG).show();
        } else if (!hasDateOfBirth) {
            submitting = false;
            Toast.makeText(getApplicationContext(), getString(R.string.reg_dateOfBirth_empty), Toast.LENGTH_LONG).show();
        } else if (gender.length() <= 1) {
            submitting = false;
            Toast.makeText(getApplicationContext(), getString(R.string.reg_gender_empty), Toast.LENGTH_LONG).show();
        } else if (!hasCommunity) {
            submitting = false;
            Toast.makeText(getApplicationContext(), getString(R.string.reg_select_community), Toast.LENGTH_SHORT).show();
        } else if (!termsAccepted) {
            submitting = false;
            Toast.makeText(getApplicationContext(), getString(R.string.reg_termsAndConditions_check), Toast.LENGTH_SHORT).show();
        } else {
            // With no network, nothing is sent and nothing is shown here. submitting is still
            // false, so the button can be pressed again.
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                registerSecondaryUser();
            }
        }
    }

    /**
     * Reached when the success dialog closes, through the listener given to DialogHelper, and
     * leads to a reset followed by the home screen.
     */
    @Override
    public void onDismiss() {
        new UiHelper(this).resetAndOpenHome();
    }

    /**
     * The order matters: setupViews must assign the views before loadIntentData writes into them,
     * and listener must be set before a dialog can be built from it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_owner_screen);
        setupViews();
        listener = this;
        loadIntentData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // dialog listener
    @Override
    public void onConfirm() {
        // Confirming a dialog opens home directly, without the reset that onDismiss performs.
        UiHelper.openHome(getApplicationContext());
    }

    /**
     * Looks up the views and attaches their listeners. The editor listeners only update flags or
     * show hints, because validateFields recomputes every flag at submit.
     */
    public void setupViews() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        ((TextView) findViewById(R.id.signIn)).setOnClickListener(v -> {
            UiHelper.openHome(getApplicationContext());
        });
        ((TextView) findViewById(R.id.termsAndConditionsText)).setMovementMethod(LinkMovementMethod.getInstance()); // for clickable links

        termsCheckBox = (CheckBox) findViewById(R.id.termsAndConditionsCheckBox);
        genderGroup = (RadioGroup) findViewById(R.id.radioGender);
        dateOfBirthField = (EditText) findViewById(R.id.dateOfBirth);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        // initialize fields
        firstNameField = (EditText) findViewById(R.id.firstName);
        lastNameField = (EditText) findViewById(R.id.lastName);
        emailField = (EditText) findViewById(R.id.email);
        confirmEmailField = (EditText) findViewById(R.id.confirm_email);
        mobileField = (EditText) findViewById(R.id.mobile);
        passwordField = (EditText) findViewById(R.id.password);
        confirmPasswordField = (EditText) findViewById(R.id.confirm_password);
        submitButton = (Button) findViewById(R.id.actionButton);
        submitButton.setTypeface(iCommunity.getInstance().getGroteskMedium());

        // Returning false lets the keyboard's default action still run after the check.
        mobileField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                mobileValid = new UiHelper(getApplicationContext()).isValidPhone(mobileField.getText().toString());
                return false;
            }
        });

        // Any checked id other than male or female maps to "other", which still passes the gender
        // length check.
        genderGroup.setOnCheckedChangeListener((group, checkedId) -> {
            gender = (checkedId == R.id.male) ? "Male" :
                    ((checkedId == R.id.female) ? "Female" : "other");
                }
        );

        emailField.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                new UiHelper(getApplicationContext()).isValidEmail(emailField.getText().toString());
            }
            return false;
        });

        confirmEmailField.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                    emailValid3 = new UiHelper(getApplicationContext()).isValidEmail(confirmEmailField.getText().toString()) && (emailField.getText().toString().trim().equals(confirmEmailField.getText().toString().trim()));
                }
            return false;
        });

        // Fires on any editor action. A mismatch only shows a toast and does not clear
        // passwordsMatch, which validateFields recomputes at submit.
        confirmPasswordField.setOnEditorActionListener((v, actionId, event) -> {
            if (confirmPasswordField.getText().toString().trim().equals(passwordField.getText().toString().trim())) {
                passwordsMatch = true;
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.password_match_error), Toast.LENGTH_SHORT).show();
            }
            return false;
        });

        // Taps are ignored while submitting is true, so a pending or completed request is not sent
        // again. The analytics event is logged only for taps that are accepted.
        submitButton.setOnClickListener(v -> {
            if (!submitting) {
                Analytics.logFirebaseEvent(getApplicationContext(), "Authentication", "Sign up");
                attemptSignUp();
            }
        });

        Calendar.getInstance();
        // The field cannot take focus, so the keyboard never opens and the date can be set only
        // through the picker.
        dateOfBirthField.setFocusable(false);
        dateOfBirthField.setOnClickListener(view -> showDatePicker(this));
    }
}
