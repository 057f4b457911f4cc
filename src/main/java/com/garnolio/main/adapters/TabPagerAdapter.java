/*
 * Supplies fragments and tab titles to a ViewPager from two parallel lists that grow only through
 * addFragment. Position i returns fragment i and title i, and the page count is the number of
 * fragments.
 */
package com.garnolio.main.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentStatePagerAdapter {

private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();


    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    /**
     * Appends to both lists together so each fragment stays at the same index as its title;
     * nothing here notifies the pager of the change.
     */
    public void addFragment(Fragment f, String Title)
    {
        fragments.add(f);
        titles.add(Title);
    }
}
