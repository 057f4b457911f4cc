/*
 * Hosts the shop screen as two tabs, the store categories and the user's order history, in a
 * ViewPager linked to a TabLayout. setupViews runs from onCreateView. It sets up the FAB menu,
 * writes the "pageTitle" argument into the activity header and fills a TabPagerAdapter built on
 * the child fragment manager, so the tab fragments are managed by this fragment.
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

public class ShopTabFragment extends FabMenuFragment  {


    private TabPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private void setupViews(final View view) {

        setupFabMenu(getActivity(), false, false, false);


        // The arguments bundle must be set, because "pageTitle" is read from it without a null
        // check.
        Bundle arguments4 = getArguments();

        TextView pageTitleHeader = (TextView) getActivity().findViewById(R.id.pageTitleHeader);
        pageTitleHeader.setText(arguments4.getString("pageTitle"));

        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);

        // New tab fragments are created each time this view is built.
        ShopCategoriesFragment categoriesFragment = new ShopCategoriesFragment();

            ShopHistoryFragment historyFragment = new ShopHistoryFragment();


        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());

        // Tabs appear in the order they are added: stores first, history second.
        pagerAdapter.addFragment(categoriesFragment, getString(R.string.shop_tab_stores));
            pagerAdapter.addFragment(historyFragment, getString(R.string.shop_tab_history));


        // The pager gets its adapter before setupWithViewPager links the tab strip to it.
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

    }



    private void refreshContent() {
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);



    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_shop_tab, container, false);
        setupViews(rootView);
        return rootView;
    }


    @Override
    public void onDetach() {
        super.onDetach();


    }

    @Override public void onResume(){
        super.onResume();

        refreshContent();



    }


    @Override
    public void onStop() {
        super.onStop();


    }

}
