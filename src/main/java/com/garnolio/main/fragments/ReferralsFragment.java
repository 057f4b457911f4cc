/*
 * Hosts a two-tab pager whose first tab lists projects and whose second shows the user's
 * referrals, and sets the hosting activity's header title from the fragment arguments. Both tabs
 * are child fragments owned by this fragment's child fragment manager, and new instances are
 * created on each onCreateView.
 */
package com.garnolio.main.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.garnolio.main.R;
import com.garnolio.main.adapters.TabPagerAdapter;

public class ReferralsFragment extends FabMenuFragment {


    /**
     * A {@link ViewPager} for show tabs.
     */
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TabPagerAdapter pagerAdapter;
    // region Life cycle callbacks
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // refresh has an empty body, so resuming changes nothing here; the projects tab reloads on
        // its own resume.
        refresh();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_referrals, container, false);
        setupPager(rootView);
        return rootView;
    }

    private void refresh() {

    }

    private void setupPager(View rootView) {

        // Precondition: the hosting activity must contain a view with id pageTitleHeader, and
        // arguments must have been set; otherwise a NullPointerException is thrown here or on the
        // next line.
        TextView pageTitle = (TextView) getActivity().findViewById(R.id.pageTitleHeader);
        pageTitle.setText(getArguments().getString("pageTitle"));

        viewPager = rootView.findViewById(R.id.viewPager);
        tabLayout = rootView.findViewById(R.id.tabLayout);
        ProjectsFragment projectsFragment = new ProjectsFragment();
        MyReferralsFragment myReferralRequestsFragment = new MyReferralsFragment();
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        // Tabs follow the order they are added: index 0 is projects and index 1 is my referrals.
        pagerAdapter.addFragment(projectsFragment, getString(R.string.referrals_projects));
        pagerAdapter.addFragment(myReferralRequestsFragment, getString(R.string.referrals_myReferrals));
        viewPager.setAdapter(pagerAdapter);
        // Keeps the selected tab and the visible page in step, with tab labels taken from the
        // adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);
    }

    // endregion


}
