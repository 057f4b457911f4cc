/*
 * Activity that hosts DiscussionFragment in its content frame, along with the header, drawer,
 * bottom navigation, filter options and floating button set up by BaseActivity helpers. It passes
 * the intent's "type" extra to the fragment as an argument. It also builds a GoogleApiClient with
 * the App Indexing API, which is disconnected whenever the activity stops.
 */
package com.garnolio.main.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.garnolio.main.R;
import com.garnolio.main.fragments.DiscussionFragment;

public class DiscussionsViewScreen extends BaseActivity {

    private GoogleApiClient apiClient;

    ImageView filterButton;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discussions_view_screen);

        filterButton = findViewById(R.id.filter);
        // Each tap toggles the filter layout through the BaseActivity helper.
        filterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                toggleFilterLayout(getApplicationContext());
            }
        });

        ProgressBar progressBar = findViewById(R.id.progressBar);
        TextView username = findViewById(R.id.username);
        ImageView userProfileImage = findViewById(R.id.userProfile);

        setupPageHeader(getString(R.string.dis_title), false);
        enableDrawer();
        setupBottomNavigation(this);
        bindViews(this);
        setupFilterOptions();
        // The five boolean flags are passed to BaseActivity.setupFab as they stand; their meaning
        // is set there.
        setupFab(getApplicationContext(), true, false, false,false, false);

        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        builder.addApi(AppIndex.API);
        apiClient = builder.build();

        FrameLayout content = findViewById(R.id.content);
        Fragment discussionFragment = new DiscussionFragment();

        FragmentManager manager = getSupportFragmentManager();

        Bundle bundle = new Bundle();
        // If the intent has no "type" extra, getStringExtra returns null and the fragment gets a
        // null "type".
        bundle.putString("type", getIntent().getStringExtra("type"));
        discussionFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.replace(R.id.content, discussionFragment);
        // The replace is put on the back stack, so a back press can pop this transaction.
        fragmentTransaction.addToBackStack(null);

        fragmentTransaction.commit();
    }
    @Override
    public void onResume() {
        super.onResume();

        // The profile image is refreshed on every resume, not only when the activity is created.
        updateProfileImage();

    }

    @Override
    public void onStop() {
        super.onStop();
        // The client built in onCreate is disconnected each time the activity stops.
        apiClient.disconnect();
    }

}
