/*
 * Sets up a three-page tab pager inside the host screen. It writes the "pageTitle" argument into
 * the activity's header, builds three child fragments, gives only the cheques page the
 * "communityId" and "unit_id" arguments, and links the pager to the tab strip. When a community id
 * was passed, the pager opens on the cheques page instead of the first one. The lifecycle
 * overrides only call through to the base class.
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

public class FinancialTabsFragment extends FabMenuFragment {


    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;


    public FinancialTabsFragment() {
        // Required empty public constructor

    }


    private void setupTabs(View rootview) {

        // Reads from the host activity and from getArguments(), so it must run while the fragment
        // is attached and has arguments set.
        TextView title = getActivity().findViewById(R.id.pageTitleHeader);
        title.setText(getArguments().getString("pageTitle"));
        String communityId = getArguments().getString("communityId");
        String unit_id = getArguments().getString("unit_id");

        viewPager = rootview.findViewById(R.id.viewPager);
        tabLayout = rootview.findViewById(R.id.tabLayout);

        FinancialCategoriesFragment fragment1 = new FinancialCategoriesFragment();
        FinancialRequestsFragment fragment2 = new FinancialRequestsFragment();
        ChequesScheduleFragment fragment3 = new ChequesScheduleFragment();

        Bundle bundle = new Bundle();
        bundle.putString("communityId", communityId);
        bundle.putString("unit_id", unit_id);

        // Only the cheques page gets the ids; the other two pages are created without arguments.
        fragment3.setArguments(bundle);
        // The child fragment manager ties the pages' lifecycles to this fragment rather than to
        // the activity.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        // Page order follows the addFragment calls: index 0 is the categories fragment, 1 the
        // cheques schedule, 2 the requests fragment.
        pagerAdapter.addFragment(fragment1, getString(R.string.financial_tab_requests));
        pagerAdapter.addFragment(fragment3, getString(R.string.financial_tab_cheques));
        pagerAdapter.addFragment(fragment2, getString(R.string.financial_tab_myRequests));

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // Index 1 is the cheques page in the order above; with a null community id the pager stays
        // on index 0.
        if (communityId != null)
            viewPager.setCurrentItem(1);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment


        View rootView = inflater.inflate(R.layout.fragment_maintnence, container, false);
        setupTabs(rootView);
        return rootView;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onStop() {
        super.onStop();


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
