/*
 * Hosts the issues list. onCreate wires the shared header, drawer and filter button, then places
 * an IssuesFragment3 with an empty argument bundle into the content container. Back, from the
 * system or the header button, closes the activity directly. Each resume logs a view event and
 * refreshes the profile image.
 */
package com.garnolio.main.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.garnolio.main.R;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.application.iCommunity;
import com.garnolio.main.fragments.IssuesFragment3;

//this is the issues screen

public class MyIssuesScreen extends BaseActivity {
    TextView titleView;
    ImageView filterButton;
    ImageButton backButton;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage);
        filterButton = (ImageView)findViewById(R.id.filter);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // toggleFilterLayout is inherited; the filter button only forwards the tap with
                // the application context.
                toggleFilterLayout(getApplicationContext());
            }
        });
        titleView = (TextView)findViewById(R.id.pageTitleHeader);
        titleView.setTypeface(iCommunity.getInstance().getGroteskMedium());
        RelativeLayout pageHeader = findViewById(R.id.pageHeaderView);
        // headerErrorLayout and connectionErrorText are inherited fields, assigned here before
        // bindViews runs.
        headerErrorLayout = findViewById(R.id.header_error);
        connectionErrorText = findViewById(R.id.connection_error_text);
        backButton = (ImageButton)findViewById(R.id.back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        setupPageHeader(getString(R.string.issues_private_title),false);
        setupDrawer(false);
        bindViews(this);
        FrameLayout myIssuesFrag = (FrameLayout) findViewById(R.id.content);
        Fragment fragment = new IssuesFragment3();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        fragment.setArguments(new Bundle());
        transaction.replace(R.id.content, fragment);
        // The transaction joins the back stack, but onBackPressed finishes the activity instead of
        // popping it, so back never leaves an empty container.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();

        Analytics.logFirebaseEvent(getApplicationContext(), "Issues","View Issues");
        // Any exception from updateProfileImage is printed and swallowed, so the screen still
        // resumes.
        try {
            updateProfileImage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
