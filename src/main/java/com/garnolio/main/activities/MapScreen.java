/*
 * Opens the community map. It records an analytics event, sets up the header, filter button,
 * drawer, filter options and bottom navigation, then places a MapFragment in the content
 * container. The fragment receives a "pageTitle" argument of "Map". The transaction is added to
 * the back stack, so with default back handling the first back press removes the fragment before
 * the activity closes.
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
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.application.iCommunity;
import com.garnolio.main.fragments.MapFragment;

public class MapScreen extends BaseActivity {

    TextView pageTitle;
    ImageView filterButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_screen);
        Analytics.trackCategoryEvent("COMMUNITY INFO", "Open Map");

        setupViews();
        setupPageHeader(getString(R.string.map_title), false);
        FrameLayout fragmentFrame = (FrameLayout) findViewById(R.id.content);
        Fragment mapFragment = new MapFragment();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Bundle b = new Bundle();
        // The fragment reads its title from this argument bundle.
        b.putString("pageTitle", "Map");
        mapFragment.setArguments(b);
        // replace swaps out whatever fragment is already in the content container.
        ft.replace(R.id.content, mapFragment);
        ft.addToBackStack(null);
        ft.commit();
        }

        @Override
        public void onResume () {
            super.onResume();
        }

        public void setupViews () {
            setupFab(getApplicationContext(), false, false, false, false, false);
            ((RelativeLayout) findViewById(R.id.profile_setting)).setVisibility(View.GONE);
            filterButton = findViewById(R.id.filter);
            filterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Shows or hides the filter layout set up by setupFilterOptions.
                    toggleFilterLayout(getApplicationContext());
                }
            });
            RelativeLayout pageHeader = findViewById(R.id.pageHeaderView);
            pageTitle = findViewById(R.id.pageTitleHeader);
            pageTitle.setTypeface(iCommunity.getInstance().getGroteskMedium());
            enableDrawer();
            setupFilterOptions();
            setupBottomNavigation(this);
        }
    }
