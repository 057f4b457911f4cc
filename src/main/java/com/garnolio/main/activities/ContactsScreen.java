/*
 * Hosts a ContactsFragment inside the content frame and passes it a page title argument. It also
 * sets up the shared header, floating button, filter toggle, bottom navigation, drawer and filter
 * options inherited from BaseActivity. setupViews runs after setContentView because it looks up
 * views in that layout, and each resume refreshes the profile image.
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
import com.garnolio.main.fragments.ContactsFragment;

public class ContactsScreen extends BaseActivity {

    ImageView filterButton;

    private void setupViews() {
        setupPageHeader(getString(R.string.contacts_screen_title), false);

        setupFab(getApplicationContext(), false, false, false, false, false);

        RelativeLayout settings = (RelativeLayout) findViewById(R.id.profile_setting);
        settings.setVisibility(View.GONE);

        filterButton = (ImageView) findViewById(R.id.filter);

        // Tapping the filter icon shows or hides the filter layout that setupFilterOptions
        // configures.
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View ignored) {

                toggleFilterLayout(getApplicationContext());
            }

        });
        setupBottomNavigation(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_screen);
        setupViews();

        FrameLayout contentFrame = findViewById(R.id.content);

        Fragment contactsFragment = new ContactsFragment();


        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Arguments are attached before the transaction commits, so the fragment can read the
        // title once it is created.
        Bundle args = new Bundle();
        args.putString("pageTitle", "Phone Directory");
        contactsFragment.setArguments(args);

        fragmentTransaction.replace(R.id.content, contactsFragment);

        // Because the replace goes on the back stack, the first Back press reverses it before the
        // activity itself is closed.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

        enableDrawer();

        setupFilterOptions();



    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume, so changes made on other screens appear when the user
        // returns.
        updateProfileImage();
    }

}
