/*
 * Shows three contact cards and opens ContactUsFormsActivity with a form type chosen by the tapped
 * card. The boolean "launcher" extra, read once in onCreate, switches the technical-support text
 * and form type, and is passed on to the form screen.
 */
package com.garnolio.main.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.garnolio.main.R;
import com.garnolio.main.analytics.Analytics;

public class ContactUsActivity extends BaseActivity {

    private CardView communityCard;
    private CardView serviceCard;
    private CardView technicalSupportCard;
    private TextView technicalSupportText;
    private boolean launchedFromLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        setupPageHeader(getString(R.string.contact_us), false);

        Intent launchIntent = getIntent();
        // Defaults to false when the extra is absent, which gives the regular technical-support
        // text and the "technical_support" form type.
        launchedFromLauncher = launchIntent.getBooleanExtra("launcher", false );

        communityCard = findViewById(R.id.add_community);
        serviceCard = findViewById(R.id.add_service);
        technicalSupportCard = findViewById(R.id.technical_support);

        technicalSupportText = findViewById(R.id.technical_textview);

        technicalSupportText.setText(getString(launchedFromLauncher
                ? R.string.contact_us_launcher_technical_support
                : R.string.contact_us_technical_support));

        // Only the community card logs analytics, to both trackers, before opening its form.
        communityCard.setOnClickListener(view -> {
            Analytics.trackEvent("Contact Us", "Request a quote");
            Analytics.logFirebaseEvent(getApplicationContext(),"Contact Us", "Request a quote");
            openContactForm("community_registration");
        });

        serviceCard.setOnClickListener(view -> openContactForm("provider_service"));

        technicalSupportCard.setOnClickListener(view -> openContactForm(launchedFromLauncher
                ? "registration_support"
                : "technical_support"));
    }

    /**
     * Every form request carries the launcher flag forward along with the form type, so the form
     * screen receives the same context this screen was opened with.
     */
    private void openContactForm(String formType){
        Intent intent = new Intent(this, ContactUsFormsActivity.class);
        intent.putExtra("form_type",formType);
        intent.putExtra("launcher", launchedFromLauncher);
        startActivity(intent);
    }


}
