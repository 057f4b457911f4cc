/*
 * Collects a property purchase request and posts it to the property API; the request holds contact
 * phone, region, compound, unit type, budget, remarks and preferred contact time. onCreate wires
 * the fields, fills the unit-type spinner from the unitTypes string array, and validates input on
 * the submit button before calling submitBuyRequest. submitBuyRequest locks the button, sends the
 * request on an IO thread and handles the reply on the main thread. A "success" message opens a
 * dialog leading to MainActivity, while a 401 error refreshes the session and resubmits.
 */
package com.garnolio.main.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.garnolio.main.R;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.model2.PropertyRequest;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.ApiResponse;
import com.garnolio.main.model.LoginResponse;
import com.garnolio.main.prefs.UserPrefs;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class BuyProperty extends BaseActivity {

    ProgressBar progressBar;

    ImageButton backButton;

    EditText phoneField;

    EditText regionField;

    EditText compoundField;

    Spinner unitTypeSpinner;

    EditText budgetField;

    EditText remarksField;

    EditText contactTimeField;

    Button submitButton;

    /**
     * unitType holds the spinner's current entry from unitTypes, and both validation and
     * submitBuyRequest read it. It stays null until the spinner reports a selection.
     */
    String[] unitTypes;
    String unitType;

    private void submitBuyRequest() {
        // The button is disabled and made unclickable while the request runs, so repeated taps
        // cannot send the request twice. Both flags are restored on error and on a "success"
        // message.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.bringToFront();
        submitButton.setEnabled(false);
        submitButton.setClickable(false);

        // The request is rebuilt from the current field values on every call, including the retry
        // after a token refresh.
        PropertyRequest request = new PropertyRequest();
        request.setRemarks(remarksField.getText().toString());
        request.setBudget(budgetField.getText().toString());
        request.setUnit_type(unitType);
        request.setContact_details(phoneField.getText().toString());
        request.setRegion(regionField.getText().toString());
        request.setContact_time(contactTimeField.getText().toString());
        request.setCompound(compoundField.getText().toString());

        ApiClient.getPropertySettings()
                .buyProperty(UserPrefs.getAccessToken(), request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<ApiResponse>() {

                    @Override
                    public void onError(Throwable error) {
                        // The button is restored before error handling, which lets the user submit
                        // again even if the refresh below fails.
                        progressBar.setVisibility(View.GONE);
                        submitButton.setEnabled(true);
                        submitButton.setClickable(true);
                        int errorCode =
                                ApiErrorHandler.handelErrorCodes(
                                        error,
                                        getApplicationContext(),
                                        false,
                                        false,
                                        false,
                                        false);

                        // Only a 401 triggers a session refresh. When a LoginResponse is
                        // delivered, the whole submission runs again, so the progress bar and
                        // button lock are applied again.
                        switch (errorCode) {
                            case 401:
                                SessionManager.refreshToken2(new Subscriber<LoginResponse>() {
                                    @Override
                                    public void onCompleted() {}

                                    @Override
                                    public void onError(Throwable error) {}

                                    @Override
                                    public void onNext(LoginResponse loginResponse) {
                                        submitBuyRequest();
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
                        // The progress bar is hidden for any reply, but the button is unlocked
                        // only when the message is exactly "success". Any other message shows
                        // nothing and leaves the button disabled.
                        progressBar.setVisibility(View.GONE);
                        final String message = response.message;
                        if (message.equals("success")) {
                            showSuccessDialog();
                            submitButton.setEnabled(true);
                            submitButton.setClickable(true);
                        }
                    }
                });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_property);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        phoneField = (EditText) findViewById(R.id.phone);
        regionField = (EditText) findViewById(R.id.region);
        compoundField = (EditText) findViewById(R.id.compound);
        unitTypeSpinner = (Spinner) findViewById(R.id.unit_type);
        budgetField = (EditText) findViewById(R.id.budget);
        remarksField = (EditText) findViewById(R.id.remarks);
        contactTimeField = (EditText) findViewById(R.id.contact_time);
        submitButton = (Button) findViewById(R.id.actionButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Phone, region, unit type and budget each need at least two characters, but
                // contact time needs only one; compound and remarks are optional. For example,
                // phone "5" fails, while contact time "9" passes.
                if (phoneField.getText().toString().length() > 1
                        && regionField.getText().toString().length() > 1
                        && unitType.length() > 1
                        && budgetField.getText().toString().length() > 1
                        && contactTimeField.getText().toString().length() >= 1) {
                    submitBuyRequest();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.missing_data), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Spinner positions match indexes into unitTypes, which onItemSelected uses to set
        // unitType.
        unitTypes = getApplicationContext().getResources().getStringArray(R.array.unitTypes);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item_text, unitTypes);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
        unitTypeSpinner.setAdapter(spinnerArrayAdapter);
        unitTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                unitType = unitTypes[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
        setButtonText(submitButton, getString(R.string.submit));
    }


    public void showSuccessDialog() {
        // Tapping OK starts MainActivity; the dialog itself does not finish this activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(BuyProperty.this);
        builder.setTitle(getString(R.string.buy_sell_property_dialog_success_title));
        builder.setMessage(getString(R.string.buy_sell_property_dialog_success_body));
        builder.setPositiveButton(getString(R.string.dialog_ok_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(intent);
                    }
                });
        builder.show();
    }

}
