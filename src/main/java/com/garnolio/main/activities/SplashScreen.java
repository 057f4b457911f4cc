/*
 * Shows the splash layout and after 3000 ms routes the user. An access token longer than two
 * characters opens MainActivity and clears the first-launch flag. Otherwise WelcomeScreen opens
 * when AppConfig.welcomeEnabled is set, and LauncherScreen opens when it is not.
 */
package com.garnolio.main.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.garnolio.main.R;
import com.garnolio.main.prefs.UserPrefs;

import com.garnolio.main.AppConfig;

public class SplashScreen extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        new Handler().postDelayed(() -> {

            // Any stored token of two or fewer characters is treated as signed out.
            if (UserPrefs.getAccessToken().length() > 2) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                UserPrefs.setFirstLaunch(false);
            } else {

                Intent intent;

                if( AppConfig.welcomeEnabled)
                {
                    intent = new Intent(getApplicationContext(), WelcomeScreen.class);
                }
                else
                {
                    if (UserPrefs.isFirstLaunch()) {
                        intent = new Intent(this, LauncherScreen.class);
                    } else {
                        intent = new Intent(this, LauncherScreen.class);
                    }
                }

                startActivity(intent);
            }

            // Finishing the splash keeps it off the back stack, so back from the next screen does
            // not return here.
            finish();

        }, 3000);
    }

    /**
     * Left empty so back does nothing during the delay.
     */
    @Override
    public void onBackPressed() {

    }
}
