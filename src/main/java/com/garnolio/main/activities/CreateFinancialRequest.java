/*
 * Lets a user send a financial request for a category whose id and name arrive as the categoryId
 * and categoryName intent extras. onCreate first fills two parallel lists of unit names and unit
 * ids through SessionManager.collectUnits, then initViews wires the unit field and the submit
 * button. Picking a row in the unit popup stores the name and id at the same index. Submit builds
 * a FinancialRequest from the form and the stored user data and hands it to submitRequest, whose
 * result goes to SubmitSubscriber.
 */
package com.garnolio.main.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.garnolio.main.R;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.model2.FinancialRequest;
import com.garnolio.main.prefs.UserPrefs;

import java.util.ArrayList;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CreateFinancialRequest extends BaseActivity {

    Button submitButton;
    ProgressBar progressBar;
    /**
     * Parallel lists: the name at an index belongs to the id at that index, which showUnitPopup
     * relies on.
     */
    ArrayList<String> unitNames6 = new ArrayList<>(), unitIds6 = new ArrayList<>();
    /**
     * Set only by a popup pick; both stay null until then.
     */
    String unitName, unitId;
    EditText descriptionInput;
    TextInputEditText unitsInput;

    private void initViews() {
        Intent callerIntent = getIntent();
        String categoryId = callerIntent.getStringExtra("categoryId");
        String categoryName = callerIntent.getStringExtra("categoryName");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        UserPrefs.getPropertyObject();

        unitsInput = (TextInputEditText)findViewById(R.id.units);
        unitsInput.setOnClickListener(view -> showUnitPopup(unitsInput));

        setupPageHeader(categoryName, false);

        submitButton = (Button)findViewById(R.id.actionButton);
        descriptionInput = (EditText)findViewById(R.id.description);

        // Users who are not logged in see the button, but it is disabled.
        if (!getCommunityApp().isLoggedIn()) {
            submitButton.setEnabled(false);
        }

        submitButton.setOnClickListener(view -> {
            FinancialRequest request = new FinancialRequest();
            request.setCategory_id(categoryId);
            request.setCategory_name(categoryName);
            request.setMessage(descriptionInput.getText().toString().trim());
            // The unit id and name come from the popup; until a unit is picked the id comes from
            // the stored property and unitName stays null.
            request.setUnit_id(unitId != null ? unitId : UserPrefs.getPropertyId());
            request.setUnit_name(unitName);
            request.setMember_id(UserPrefs.getUserId());
            request.setUsername(UserPrefs.getName());

            submitRequest(request);
        });
    }

    /**
     * Shows the unit names as a focusable list under the given view; a tap stores that row's name
     * and id, fills the field and closes the popup.
     */
    private void showUnitPopup(View view) {
        PopupWindow popup = new PopupWindow(this);

        ArrayAdapter<String> menuAdapter = new ArrayAdapter<String>(this, R.layout.spinner_dropdown_item, unitNames6);
        ListView listViewSort = new ListView(this);

        listViewSort.setAdapter(menuAdapter);

        listViewSort.setOnItemClickListener((parent, view1, position, id) -> {
            unitName = unitNames6.get(position);
            unitId = unitIds6.get(position);
            unitsInput.setText(unitName);
            popup.dismiss();
        });

        popup.setFocusable(true);
        // The popup spans the screen width minus 115 px; screenWidth comes from BaseActivity.
        popup.setWidth(screenWidth - 115);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setContentView(listViewSort);

        int[] location = new int[2];
        view.getLocationOnScreen(location);

        // Placed 10 px right of the view's left edge and directly below its bottom.
        popup.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + 10, location[1] + view.getHeight());
    }

    /**
     * Package-visible so the retry after a token refresh can call it again with the same request.
     * An empty description stops here with a toast. Otherwise the progress bar shows and the post
     * runs on an io thread, with results on the main thread.
     */
    final void submitRequest(FinancialRequest request) {
        if (descriptionInput.getText().toString().isEmpty()) {
            Toast.makeText(getApplicationContext(), getString(R.string.missing_description), Toast.LENGTH_LONG).show();
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
        progressBar.bringToFront();

        ApiClient.getUser().generateFinancialRequest(UserPrefs.getAccessToken(), request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SubmitSubscriber(this, request));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_financial_request);

        // Fills the unit lists before the views are wired, so the popup has rows to show.
        SessionManager.collectUnits(unitNames6, unitIds6, null, true, false);
        setupPageHeader(getString(R.string.financial_request), false);
        initViews();
        setButtonText(submitButton, getString(R.string.submit));

    }


}
