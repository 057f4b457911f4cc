/*
 * Shows the account-created screen. Its single button builds a UiHelper from the application
 * context and calls resetAndOpenHome, so the next screen is whatever that helper opens.
 */
package com.garnolio.main.activities;

import android.os.Bundle;
import android.widget.Button;

import com.garnolio.main.R;
import com.garnolio.main.helpers.UiHelper;

public class AccountSuccessCreationScreen extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_success_creation_screen);
        final Button actionButton = findViewById(R.id.actionButton);

        actionButton.setOnClickListener(view -> {
            UiHelper helper = new UiHelper(getApplicationContext());
            helper.resetAndOpenHome();
        });
    }
}
