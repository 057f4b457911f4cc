/*
 * Hosts a SupportFragment in the content frame and sets up the shared screen chrome from
 * BaseActivity. That chrome is a FAB with every option false, a hidden profile-settings area, a
 * filter button that toggles the filter layout, bottom navigation and the drawer. The fragment
 * gets "Support" as its "pageTitle" argument.
 */
package com.garnolio.main.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.garnolio.main.R;
import com.garnolio.main.fragments.SupportFragment;

public class SupportScreen extends BaseActivity {

    ImageView filterButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_screen);
        setupViews();

        setupPageHeader(getString(R.string.support_screen_title), false);

        FrameLayout container = findViewById(R.id.content);
        Fragment fragment = null;

        // The fragment is created directly, so the null assigned above is replaced before it is
        // used.
        fragment = new SupportFragment();

        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        Bundle bundle = new Bundle();
        String myMessage = "Support";
        bundle.putString("pageTitle", myMessage);
        // Arguments are set before the transaction commits, so the fragment has them when it is
        // created.
        fragment.setArguments(bundle);
        ft.replace(R.id.content, fragment);
        // Because the transaction is on the back stack, the first back press reverses it and
        // leaves the frame empty; only a later press reaches the activity.
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setupViews()
    {
        setupFab(getApplicationContext(),false, false, false, false, false);
        RelativeLayout profileSettingLayout = findViewById(R.id.profile_setting);
        profileSettingLayout.setVisibility(View.GONE);
        filterButton = findViewById(R.id.filter);
        // The application context is passed to the toggle rather than this activity.
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFilterLayout(getApplicationContext());
            }
        });
        setupBottomNavigation(this);
        enableDrawer();
    }
}
