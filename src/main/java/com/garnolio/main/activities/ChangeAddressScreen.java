/*
 * Lets the user pick a unit from a spinner and saves it as their address through the profile API.
 * onCreate hands the spinner and two parallel lists of unit names and ids to
 * SessionManager.populateUnitSpinner. The selection listener copies the entry at the chosen
 * position into selectedUnitId2 and selectedUnitName2. The save button sends those values through
 * submitAddressChange, which calls itself again after a 401 once the session refresh delivers a
 * login. On success it stores the unit name in UserPrefs and closes the screen.
 */
package com.garnolio.main.activities;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garnolio.main.R;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.model2.UserProfile;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.ApiResponse;
import com.garnolio.main.model.LoginResponse;
import com.garnolio.main.prefs.UserPrefs;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class ChangeAddressScreen extends BaseActivity {
    Spinner unitSpinner;

    Button saveButton;

    ProgressBar progressBar;

    String selectedUnitId2;
    String selectedUnitName2;
    /**
     * The two lists must stay index-aligned: position p in unitNames4 and unitIds4 has to describe
     * the same unit as spinner position p, because the listener reads both by that position.
     */
    ArrayList<String> unitNames4 = new ArrayList<String>();
    ArrayList<String> unitIds4 = new ArrayList<String>();

    /**
     * Back simply finishes this screen.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_address_screen);
        this.setupPageHeader(getString(R.string.profile_change_address_title), false);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        unitSpinner = (Spinner) findViewById(R.id.unit_spinner);
        TextView spinnerText = (TextView) findViewById(R.id.text);

        saveButton = (Button) findViewById(R.id.actionButton);
        unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // On selecting a spinner item
                selectedUnitId2 = unitIds4.get(position);
                selectedUnitName2 = unitNames4.get(position);
            }
            public void onNothingSelected(AdapterView<?> arg0) {
            }});

        saveButton.setOnClickListener(view -> {
            // A name that is null or only one character long blocks the save and shows the
            // missing-unit toast; with no selection yet, the name is still null.
            if (selectedUnitName2 != null && selectedUnitName2.length() > 1) {
                submitAddressChange();
            } else {
                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.missing_unit), Toast.LENGTH_SHORT).show();
            }
        });


        setButtonText(saveButton, getString(R.string.profile_save_button_text));
        // Called after the listener is attached; it receives both lists that the listener reads.
        SessionManager.populateUnitSpinner(this, unitSpinner, unitNames4, unitIds4);
    }


    private void submitAddressChange() {
        // bringToFront draws the progress bar above the other views while the request runs; the
        // save button stays enabled.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.bringToFront();
        // The request carries only the selected unit id and name.
        UserProfile profile = new UserProfile();
        profile.setUnit_id(selectedUnitId2);
        profile.setUnit_name(selectedUnitName2);

        ApiClient.getProfile()
                .changeAddress(UserPrefs.getAccessToken(), profile)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<ApiResponse>() {
                    @Override
                    public void onError(Throwable error) {
                        progressBar.setVisibility(View.GONE);
                        // Only a 401 is acted on. A successful session refresh calls
                        // submitAddressChange again with the current selection, and a failed
                        // refresh is ignored.
                        int errorCode =
                                ApiErrorHandler.handelErrorCodes(
                                        error,
                                        getApplicationContext(),
                                        false,
                                        false,
                                        false,
                                        false);

                        switch (errorCode) {
                            case 401:
                                SessionManager.refreshToken2(new Subscriber<LoginResponse>() {
                                    @Override
                                    public void onCompleted() {}

                                    @Override
                                    public void onError(Throwable error) {}

                                    @Override
                                    public void onNext(LoginResponse loginResponse) {
                                        submitAddressChange();
                                    }
                                }, getApplicationContext());

                                break;
                        }

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(ApiResponse response) {
                        final String message = response.message;
                        // Only the exact message "success" updates the stored property name and
                        // closes the screen. Any other message is shown as a toast, and the user
                        // stays on the form.
                        if (message.equals("success")) {
                            UserPrefs.setProperty(selectedUnitName2);
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), getString(R.string.profile_changeAddress_success), Toast.LENGTH_LONG).show();
                            UserPrefs.setProperty(selectedUnitName2);
                            finish();
                        } else {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        }
                    }});
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

}
