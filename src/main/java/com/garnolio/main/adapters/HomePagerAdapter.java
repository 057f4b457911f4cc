/*
 * Supplies a pager with a fixed four pages; each position from 0 to 3 gets a new
 * OnboardingSliderFragment built for that position.
 */
package com.garnolio.main.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.garnolio.main.fragments.OnboardingSliderFragment;

public class HomePagerAdapter extends FragmentPagerAdapter {

    public HomePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it holds no fragment for the position yet.
        return OnboardingSliderFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return 4;
    }

}
