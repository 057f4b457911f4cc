/*
 * Hosts the events list. onCreate inflates the layout and wires the filter button to toggle the
 * filter layout. It then sets the header title and font, prepares the filter options, drawer,
 * bottom navigation and views, and finally places an EventsFragment into the content frame.
 * onResume refreshes the profile image each time the screen returns to the foreground.
 */
package com.garnolio.main.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.garnolio.main.R;
import com.garnolio.main.application.iCommunity;
import com.garnolio.main.fragments.EventsFragment;

public class EventsScreen extends BaseActivity {

    ImageView filterButton;

    TextView pageTitleView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events_screen);
        setupFab(getApplicationContext(), true, false, false, false, false);
        filterButton = (ImageView) findViewById(R.id.filter);


        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFilterLayout(getApplicationContext());
            }
        });

        RelativeLayout pageHeader = (RelativeLayout) findViewById(R.id.pageHeaderView);
        pageTitleView = (TextView) findViewById(R.id.pageTitleHeader);
        pageTitleView.setTypeface( iCommunity.getInstance().getGroteskMedium());

        setupPageHeader(getString(R.string.event_title), false);

        setupFilterOptions();

        enableDrawer();
        setupBottomNavigation(this);
        bindViews(this);

        FrameLayout content = (FrameLayout) findViewById(R.id.content);
        EventsFragment eventsFragment = new EventsFragment();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Uses replace rather than add, so the content frame holds only this one fragment even if
        // a fragment was already there.
        transaction.replace(R.id.content, eventsFragment);
        // The transaction goes on the back stack, but back never pops it: BaseActivity's
        // onBackPressed finishes this screen.
        transaction.addToBackStack(null);
        transaction.commit();

    }

    /**
     * Runs on every return to this screen, so a profile picture changed elsewhere shows up here.
     */
    @Override public void onResume() {
        super.onResume();
        updateProfileImage();
    }
}
