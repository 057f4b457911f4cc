/*
 * Shows services under three swipeable tabs: a services grid, then open and closed entries. The
 * open and closed tabs are two instances of MyServicesFragment that differ only in their
 * "service_filter" argument. setupTabs runs from onCreateView, so the tabs are rebuilt each time
 * the view is created. The tab fragments are held by the child fragment manager.
 */
package com.garnolio.main.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.garnolio.main.R;
import com.garnolio.main.adapters.TabPagerAdapter;

public class MaintenanceFragment extends FabMenuFragment {


    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TabPagerAdapter pagerAdapter;



    private void setupTabs(View v){


        super.setupFabMenu(getActivity(),false,false,false);

        TextView my_title1 = (TextView) getActivity().findViewById(R.id.pageTitleHeader);
        my_title1.setText(getArguments().getString("pageTitle"));

        viewPager =  v.findViewById(R.id.viewPager);
        tabLayout = v.findViewById(R.id.tabLayout);

        // The "open" and "closed" values are the only difference between the second and third
        // tabs.
        Bundle openBundle = new Bundle();
        openBundle.putString("service_filter", "open");

        Bundle closedBundle = new Bundle();
        closedBundle.putString("service_filter", "closed");


        Fragment openFragment = new MyServicesFragment();
        openFragment.setArguments(openBundle);

        Fragment closedFragment = new MyServicesFragment();
        closedFragment.setArguments(closedBundle);

        // Using the child fragment manager ties the tab fragments to this fragment's lifecycle
        // instead of the activity's.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        // The order of the addFragment calls sets the tab order: services grid at position 0, open
        // at 1 and closed at 2.
        pagerAdapter.addFragment(new ServicesGridFragment(), getString(R.string.services_tab));
        pagerAdapter.addFragment(openFragment, getString(R.string.service_open_tab));
        pagerAdapter.addFragment(closedFragment, getString(R.string.service_closed_tab));

        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager builds one tab for each adapter page and keeps the selected tab and
        // the swiped page in step.
        tabLayout.setupWithViewPager(viewPager);

    }


    private void resetState(){}



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_maintnence, container, false);

        setupTabs(view);

        return view;
    }



    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onResume() {
        super.onResume();

        resetState();
    }

    @Override
    public void onStop() {
        super.onStop();

    }
}
