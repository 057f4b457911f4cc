/*
 * Lets the user add a unit by number. The button checks the typed text and calls addProperty2,
 * which posts a UserProfile with AddPropertyCallback as the subscriber. The submitting flag,
 * cleared by that callback, stops a second request from starting while one is pending.
 */
package com.garnolio.main.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.garnolio.main.R;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.model2.UserProfile;
import com.garnolio.main.prefs.UserPrefs;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AddPropertyScreen extends BaseActivity {
    EditText unitInput;
    ProgressBar progressBar;
    Button actionButton;
    boolean submitting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_property_screen);
        bindViews();
    }

    /**
     * Also called by RefreshCallback after a token refresh. A call while submitting is true does
     * nothing.
     */
    final void addProperty2(final String unit) {
        if (!submitting) {
            submitting = true;
            UserProfile model = new UserProfile();
            model.setUnit(unit);
            ApiClient.getProfile().addProperty(UserPrefs.getAccessToken(), model).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new AddPropertyCallback(this,unit));
        }
    }
    public void bindViews(){
        // AppBar
        setupPageHeader(getString(R.string.profile_add_unit_title),false);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        actionButton = findViewById(R.id.actionButton);
        unitInput = findViewById(R.id.unitNumber);
        actionButton.setOnClickListener(v -> {
            // The unit text must be at least two characters long; for example, "7" is rejected and
            // "7A" is sent.
            if(unitInput.getText().toString().length()>1){
                addProperty2(unitInput.getText().toString());
            } else{
                Toast.makeText(getApplicationContext(),getString(R.string.unit_missing_error),Toast.LENGTH_LONG).show();
            }
        });
        setButtonText(actionButton,getString(R.string.submit));
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
