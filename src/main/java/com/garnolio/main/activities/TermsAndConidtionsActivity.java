/*
 * Shows the terms text passed in the "terms" intent extra under a fixed terms-and-conditions
 * title. It hides the profile, inbox, menu and favourites header items and shows a back button
 * that calls onBackPressed.
 */
package com.garnolio.main.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.garnolio.main.R;

public class TermsAndConidtionsActivity extends AppCompatActivity {
     private TextView titleTextView;

    private TextView contentTextView ;

    /**
     * Must run after setContentView, since every view it looks up comes from
     * activity_terms_and_conidtions.
     */
    private void showTerms(String term) {

            findViewById(R.id.profile_setting).setVisibility(View.GONE);
            findViewById(R.id.inbox_layout).setVisibility(View.GONE);
            findViewById(R.id.menu).setVisibility(View.GONE);
            findViewById(R.id.business_listings_favorites).setVisibility(View.GONE);
            View backButton = findViewById(R.id.back);
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(v -> onBackPressed());
            contentTextView = findViewById(R.id.textview);
            titleTextView = findViewById(R.id.pageTitleHeader);
            titleTextView.setText(getString(R.string.business_termsAndCondition));
            String content = term;
            contentTextView.setText(content);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_conidtions);

        // The extra is read twice: once for the debug log and again for display.
        String terms = getIntent().getStringExtra("terms");
        Log.d("TermsAndConidtionsActiv", "onCreate: "+terms);
        showTerms(getIntent().getStringExtra("terms"));


    }
}
