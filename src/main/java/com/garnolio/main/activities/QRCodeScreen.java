/*
 * Shows a QR share screen by hosting ShareQrImageFragment in the content frame and handing it the
 * caller's "share_activity_identifier" and "url" extras. The same identifier later picks which
 * screen the back button opens. It therefore drives both what the fragment receives and where the
 * user goes next.
 */
package com.garnolio.main.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.garnolio.main.R;
import com.garnolio.main.fragments.ShareQrImageFragment;

public class QRCodeScreen extends BaseActivity {

    /**
     * Does not call super, so a back press never pops the fragment back-stack entry added in
     * onCreate. navigateBack starts a new screen instead.
     */
    @Override
    public void onBackPressed() {
        navigateBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_manage);

        setupFab(getApplicationContext(), false, false, false, false, false);

        setupPageHeader(getString(R.string.share_header_text), false);
        FrameLayout content = (FrameLayout) findViewById(R.id.content);
        ImageButton backButton = findViewById(R.id.back);

        Fragment contentFragment = new ShareQrImageFragment();
        FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();

        Bundle args = new Bundle();
        // The extras are re-keyed here: the identifier goes in as "activity_name", while "url"
        // keeps its name.
        args.putString("activity_name", getIntent().getStringExtra("share_activity_identifier"));
        args.putString("url", getIntent().getStringExtra("url"));
        contentFragment.setArguments(args);

        fragmentManager.replace(R.id.content, contentFragment);
        fragmentManager.addToBackStack(null);
        fragmentManager.commit();

        setupDrawer(false);

    }

    // Returns to the screen the QR code was shared from.
    private void navigateBack() {

        Intent intent;
        // The null check must come first because a switch on a null String throws
        // NullPointerException. For example, "beach_pass" opens ManageBeachPasses, an unlisted
        // value such as "visitor" falls to ManageVisitors, and no extra at all opens MainActivity.
        if (getIntent().getStringExtra("share_activity_identifier") != null) {

            String identifier = getIntent().getStringExtra("share_activity_identifier");

            switch (identifier) {
                case "identity":
                    intent = new Intent(getApplicationContext(), MainActivity.class);
                    break;
                case "beach_pass":
                    intent = new Intent(getApplicationContext(), ManageBeachPasses.class);
                    break;
                default:
                    intent = new Intent(getApplicationContext(), ManageVisitors.class);
                    break;
            }

        } else {
            intent = new Intent(getApplicationContext(), MainActivity.class);
        }
        startActivity(intent);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Failures while loading the profile image are caught and printed, so the screen still
        // resumes.
        try {
            updateProfileImage();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
