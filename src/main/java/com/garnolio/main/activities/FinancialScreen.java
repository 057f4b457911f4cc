/*
 * Shows the financial tabs for a community and an optional unit passed in the intent. If the
 * intent names a community other than the stored one, switchAccount2 is asked to switch accounts.
 * Otherwise, or when no community is given, the FinancialTabsFragment is placed in the content
 * frame at once. refreshData rebuilds the fragment with the same arguments.
 */
package com.garnolio.main.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.garnolio.main.R;
import com.garnolio.main.fragments.FinancialTabsFragment;
import com.garnolio.main.prefs.UserPrefs;

public class FinancialScreen extends BaseActivity {

    String communityId;
    String unitId;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_financial);
        setupDrawer(false);

        setupPageHeader(getString(R.string.financial_title), false);

        Intent intent = getIntent();
        communityId = intent.getStringExtra("communityId");
        unitId = intent.getStringExtra("unit_id");

        FrameLayout content = (FrameLayout) findViewById(R.id.content);

        // A null communityId counts as the current community, so the fragment shows without
        // switching.
        if (communityId != null && !communityId.equals(UserPrefs.getCommunityId())) {
            switchAccount2(this, getString(R.string.financial_title), communityId);
        } else {
            showFinancialFragment();
        }
    }

    private void showFinancialFragment(){
        Fragment fragment = new FinancialTabsFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Bundle arguments = new Bundle();
        arguments.putString("communityId", communityId);
        arguments.putString("unit_id", unitId);
        arguments.putString("pageTitle", getString(R.string.financial_title));
        fragment.setArguments(arguments);
        transaction.replace(R.id.content, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Finishes directly, so the fragment entry on the back stack is never popped on its own.
     */
    @Override public void onBackPressed() {
        finish();
    }

    @Override public void refreshData() {
        showFinancialFragment();
    }

    @Override public void onStop() {
        super.onStop();
    }

    @Override public void onResume() {
        super.onResume();
        // Exceptions from updateProfileImage are only printed, so resuming the screen is not
        // interrupted.
        try {
            updateProfileImage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
