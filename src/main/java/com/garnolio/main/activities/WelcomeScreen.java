/*
 * Entry screen with two choices: the owner button opens LauncherScreen and the guest button opens
 * MainWebPageScreen. Neither choice closes this screen, so returning from either lands back here,
 * and the back key finishes it.
 */
package com.garnolio.main.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garnolio.main.R;

public class WelcomeScreen extends BaseActivity {

    @Override
    public void onBackPressed()
    {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome_screen);

        findViewById(R.id.owner_button).setOnClickListener(view -> {
            startActivity(new Intent(getApplicationContext(), LauncherScreen.class));
        });

        findViewById(R.id.guest_button).setOnClickListener(view -> {
            startActivity(new Intent(getApplicationContext(), MainWebPageScreen.class));
        });
    }


}
