/*
 * Hosts ReferralsFragment in the content frame as soon as the screen is created. The header's
 * title string is also passed to the fragment as "pageTitle", so both show the same text.
 */
package com.garnolio.main.activities;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.garnolio.main.R;
import com.garnolio.main.fragments.ReferralsFragment;

public class ReferralsProgramScreen extends BaseActivity {

    Fragment contentFragment ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referrals_program_screen);

        setupPageHeader(getString(R.string.referrals_projects), false);
        FrameLayout content = (FrameLayout) findViewById(R.id.content);

        contentFragment = new ReferralsFragment();
        FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();

        Bundle args = new Bundle();
        args.putString("pageTitle",getString(R.string.referrals_projects).toString());
        contentFragment.setArguments(args);

        // replace swaps the fragment into the content frame, and addToBackStack records the
        // transaction so it can be popped from the back stack.
        fragmentManager.replace(R.id.content, contentFragment);
        fragmentManager.addToBackStack(null);
        fragmentManager.commit();


    }

}
