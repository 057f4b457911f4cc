/*
 * Shows the community guidelines screen. It configures the shared header, drawer, filter options
 * and bottom navigation provided by BaseActivity, then places a GuidelinesFragment into the
 * content container, passing the page title as an argument.
 */
package com.garnolio.main.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.garnolio.main.R;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.application.iCommunity;
import com.garnolio.main.fragments.GuidelinesFragment;

public class GuideLinesScreen extends BaseActivity{

    TextView pageTitle;
    private void setupViews() {
        setupFab(getApplicationContext(), false, false, false, false, false);
        findViewById(R.id.profile_setting).setVisibility(View.GONE);
        RelativeLayout relativeLayout = findViewById(R.id.pageHeaderView);

        pageTitle = findViewById(R.id.pageTitleHeader);
        pageTitle.setTypeface(iCommunity.getInstance().getGroteskMedium());
        enableDrawer();
        setupFilterOptions();
        setupBottomNavigation(this);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_lines_screen);

        Analytics.trackCategoryEvent("COMMUNITY INFO", "Open Community Guidelines");
        setupViews();
        setupPageHeader(getString(R.string.guidelines_title), false);

        FrameLayout container = findViewById(R.id.content);
        Fragment fragment = new GuidelinesFragment();
        FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        // The fragment receives this fixed text under the pageTitle argument key.
        bundle.putString("pageTitle", "Community Guidelines");
        fragment.setArguments(bundle);
        fragmentManager.replace(R.id.content, fragment);
        // Putting the replacement on the back stack means the first back press pops this
        // transaction and leaves the activity's container empty, and a further back press leaves
        // the activity.
        fragmentManager.addToBackStack(null);
        fragmentManager.commit();

    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }



}
