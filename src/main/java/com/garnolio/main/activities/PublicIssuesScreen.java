/*
 * Hosts the public issues list. It sets up the header, the filter toggle, the floating button,
 * bottom navigation and the drawer, then places an IssuesFragment in the content container. On
 * each resume it refreshes the profile image, printing and ignoring any exception.
 */
package com.garnolio.main.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.garnolio.main.R;
import com.garnolio.main.application.iCommunity;
import com.garnolio.main.fragments.IssuesFragment;

public class PublicIssuesScreen extends BaseActivity {


    TextView page_title_header;
    ImageView filter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_issues);
        filter = findViewById(R.id.filter);
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFilterLayout(getApplicationContext());
            }
        });
        page_title_header = findViewById(R.id.pageTitleHeader);
        page_title_header.setTypeface(iCommunity.getInstance().getGroteskMedium());
        RelativeLayout pageHeaderView = findViewById(R.id.pageHeaderView);
        // These fields are not declared in this class, so they belong to BaseActivity and are
        // assigned here for its use.
        headerErrorLayout = findViewById(R.id.header_error);
        connectionErrorText = findViewById(R.id.connection_error_text);
        setupFab(getApplicationContext(), true, false, false, false, false);
        setupPageHeader(getString(R.string.issues_public_title), false);
        setupBottomNavigation(this);
        enableDrawer();
        bindViews(this);
        FrameLayout container = findViewById(R.id.content);
        Fragment issueDetailsFragment = new IssuesFragment();
        FragmentTransaction chartFragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        Bundle bundle = new Bundle();
        // The fragment gets an empty argument bundle, so it receives no filters or ids from this
        // screen.
        issueDetailsFragment.setArguments(bundle);
        chartFragmentTransaction.replace(R.id.content, issueDetailsFragment);
        // Adding the replace to the back stack means that, with default back handling, the first
        // back press pops the fragment and empties the content area before a second press leaves
        // the screen.
        chartFragmentTransaction.addToBackStack(null);
        chartFragmentTransaction.commit();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A failure while refreshing the profile image is only printed, so the rest of the resume
        // still completes.
        try {
            updateProfileImage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
