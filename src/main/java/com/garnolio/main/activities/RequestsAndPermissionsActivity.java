/*
 * Builds a three-tab screen over a ViewPager. The first tab is a RequestsFragment for creating
 * requests. The other two are MyRequestsAndPermissionsFragment tabs that differ only in their
 * "request_filter" argument, "open" or "closed". The soft keyboard is kept hidden when the screen
 * opens.
 */
package com.garnolio.main.activities;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.garnolio.main.R;
import com.garnolio.main.adapters.TabPagerAdapter;
import com.garnolio.main.fragments.MyRequestsAndPermissionsFragment;
import com.garnolio.main.fragments.RequestsFragment;

public class RequestsAndPermissionsActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager2;
    private TabPagerAdapter pagerAdapter;

    private void setupTabs(){

        /* *************************************************************************************
         * Setup page header .
         * ************************************************************************************
         */
        setupPageHeader(getString(R.string.requests_and_permissions), false);


        viewPager2 = (ViewPager) findViewById(R.id.viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);

        // Each list tab gets its own Bundle; the filter value is the only thing that tells the two
        // instances apart.
        Bundle openParamBundle = new Bundle();
        openParamBundle.putString("request_filter", "open");

        Bundle closedParamBundle = new Bundle();
        closedParamBundle.putString("request_filter", "closed");

        Fragment openRequestsFragment = new MyRequestsAndPermissionsFragment();
        openRequestsFragment.setArguments(openParamBundle);

        Fragment closedRequestsFragment = new MyRequestsAndPermissionsFragment();
        closedRequestsFragment.setArguments(closedParamBundle);

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());

        // Added in the order create, open, closed, each paired with its tab title string.
        pagerAdapter.addFragment(new RequestsFragment(), getString(R.string.create));
        pagerAdapter.addFragment(openRequestsFragment, getString(R.string.service_open_tab));
        pagerAdapter.addFragment( closedRequestsFragment, getString(R.string.service_closed_tab));

        viewPager2.setAdapter(pagerAdapter);
        // Must follow setAdapter, because setupWithViewPager builds the tabs from the pager's
        // adapter and takes each title from it.
        tabLayout.setupWithViewPager(viewPager2);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_requests_and_permissions2);

        setupTabs();

        // Keeps the soft keyboard hidden when the window opens, even if a field inside a tab takes
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


}
