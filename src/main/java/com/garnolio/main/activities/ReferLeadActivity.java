/*
 * Collects a referral lead from a form, checks it field by field and sends it through ApiClient
 * with the chosen project type. The request runs on an IO thread and reports on the main thread to
 * ReferralSubmitCallback. That callback hides progressBar, sets sentSuccessfully and shows a
 * result dialog whose dismissal comes back to onDismiss here. After a successful send, dismissing
 * the dialog broadcasts "finish_activity" and closes the screen; after a failure the form stays
 * open.
 */
package com.garnolio.main.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garnolio.main.R;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.helpers.UiHelper;
import com.garnolio.main.ui.dialog.DialogHelper;
import com.garnolio.main.model.Organization;
import com.garnolio.main.prefs.UserPrefs;
import com.garnolio.main.api.ApiClient;

import java.util.HashMap;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Collects a lead for the Organization passed in the "referrals_project" extra and posts it. It
 * also receives the result dialog's dismissal.
 */
public class ReferLeadActivity extends BaseActivity implements DialogHelper.DismissListener {

    private EditText  leadNameEditText, leadMobileEditText, leadEmailEditText, myMobileEditText;
    private RadioButton myselfRadioButton;
    private Button recommendLeadButton;
    /**
     * Package-private, like resultListener and sentSuccessfully, because ReferralSubmitCallback
     * reads and writes these fields directly.
     */
    ProgressBar progressBar;
    private CheckBox termsCheckBox;
    private TextView termsTextView;
    private Organization referralProject;
    DialogHelper.DismissListener resultListener;
    /**
     * Only ReferralSubmitCallback sets this: true when a response arrives, false after a non-401
     * error. onDismiss reads it to decide whether to close.
     */
    boolean sentSuccessfully = false;

    /**
     * Reads the form fields at call time, so when RetrySubmitCallback calls this again after a
     * session refresh, it posts whatever the fields then hold. referralProject must be non-null
     * here because its id, title and expired_number are sent.
     */
    void submitLead(final String projectType){

        progressBar.setVisibility(View.VISIBLE);
        progressBar.bringToFront();


        ApiClient.getReferrals().addReferral(UserPrefs.getAccessToken(),
                referralProject.id,referralProject.title, referralProject.expired_number,   leadNameEditText.getText().toString(),
                leadEmailEditText.getText().toString(),leadMobileEditText.getText().toString(),
                myMobileEditText.getText().toString(), projectType)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new ReferralSubmitCallback(this, projectType));

    }

    /**
     * Only the first failing check reports anything. With an empty lead name, for example, only
     * that field shows an error, and the phone numbers are not checked until the name is filled.
     */
    private void validateAndSubmit() {

        // Check that the lead name and both mobile numbers are filled and correct and the terms are accepted.
        if ( leadNameEditText.getText().toString().isEmpty())
            leadNameEditText.setError(getString(R.string.referrals_lead_name_error));
        else if ( !new UiHelper(getApplicationContext()).isValidPhone( leadMobileEditText.getText().toString().trim()))
            leadMobileEditText.setError(getString(R.string.referrals_lead_mobile_incorrect));
        else if ( leadMobileEditText.getText().toString().isEmpty())
            leadMobileEditText.setError(getString(R.string.referrals_lead_mobile_error));
        else if ( !new UiHelper(getApplicationContext()).isValidPhone( myMobileEditText.getText().toString().trim()))
            myMobileEditText.setError(getString(R.string.referrals_my_mobile_incorrect));
        else if ( myMobileEditText.getText().toString().isEmpty())
            myMobileEditText.setError(getString(R.string.referrals_my_mobile_error));

        else if(!termsCheckBox.isChecked()) {
            Toast.makeText(this,  getString(R.string.referrals_terms_check),
                    Toast.LENGTH_SHORT).show();
        }

        else {

            String projectType = "";
            // The radio choice maps to the API's project type: "myself" when the myself button is
            // checked, and "other" otherwise, such as when lead_radioButton is picked.
            if (myselfRadioButton.isChecked()) {
                projectType = "myself";
                trackingParams.put("Project Name", "myself");
                submitLead(projectType);
            } else {
                projectType = "other";
                trackingParams.put("Project Name", "discount");
                submitLead(projectType);
            }

            // Replaces the "Project Name" set in the branch above, so the tracked event carries
            // the project title.
            trackingParams.put("Project Name", referralProject.title);
            Analytics.trackEventWithProperties("REAL ESTATE PROJECTS", "Refer a lead",
                    trackingParams, null, null, null);

        }

    }

    private final HashMap<String, Object> trackingParams = new HashMap<>();


    private void setupViews() {

        setupPageHeader(getString(R.string.referrals_projecReferralButton),  false);

        // The activity serves as its own dialog listener. ReferralSubmitCallback passes this field
        // to DialogHelper, so dismissal lands in onDismiss.
        resultListener = this;

        leadNameEditText = (EditText) findViewById(R.id.leadName_editText);
        leadMobileEditText = (EditText) findViewById(R.id.leadMobile_editText);
        leadEmailEditText = (EditText) findViewById(R.id.leadEmail_editText);
        myMobileEditText = (EditText) findViewById(R.id.myMobile_editText);

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        myselfRadioButton = (RadioButton) findViewById(R.id.myself_radioButton);
        RadioButton radioButton = (RadioButton) findViewById(R.id.lead_radioButton);

        termsCheckBox = (CheckBox) findViewById(R.id.terms_checkBox);
        termsTextView = (TextView) findViewById(R.id.terms_textView);


        recommendLeadButton = (Button) findViewById(R.id.recommendLead_button);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Prefills the user's own mobile from saved prefs; it still goes through the same phone
        // validation as a typed value.
        myMobileEditText.setText(UserPrefs.getUserMobile());

        // Selects "myself" by default, so an untouched choice sends project type "myself".
        myselfRadioButton.toggle();

        termsTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // Opens the terms screen, passing the project's own terms under the "terms" extra.
        termsTextView.setOnClickListener(v -> {
            Intent intent = new Intent(ReferLeadActivity.this, TermsAndConidtionsActivity.class);
            intent.putExtra("terms", referralProject.terms);
            startActivity(intent);
        });


        recommendLeadButton.setOnClickListener(v -> { validateAndSubmit(); });
    }

    @Override
    public void onDismiss() {

        // Only a successful send closes the screen; after an error the dialog just dismisses and
        // the form keeps its input for a retry. The broadcast is sent before finish() so any
        // receiver registered for "finish_activity" is notified.
        if (sentSuccessfully) {
            Intent finishInstanceIntent = new Intent("finish_activity");
            sendBroadcast(finishInstanceIntent);
            finish();
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_lead);

        // The terms link and submitLead both dereference this, so a missing extra leaves it null
        // for them.
        referralProject = (Organization) getIntent().getSerializableExtra("referrals_project");

        setupViews();
    }
}
