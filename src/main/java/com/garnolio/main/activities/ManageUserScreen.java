/*
 * Lets the user pick one of their units and shows that unit's users in sections. initViews fills
 * three parallel unit lists through SessionManager.collectUnits, preselects the first unit and
 * loads its users. Tapping the unit field opens a popup whose choice reloads with the uuid and id
 * at the same index. Loading is handed to UnitUsersObserver, which reads and writes this screen's
 * progressBar, noUsersText, userSectionAdapter, sectionAdapter and usersRecyclerView directly.
 * Those fields must therefore be assigned in initViews before loadUsers runs.
 */
package com.garnolio.main.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.garnolio.main.R;
import com.garnolio.main.adapters.UserManagementAdapter;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.prefs.UserPrefs;

import java.util.ArrayList;
import java.util.List;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ManageUserScreen extends BaseActivity implements UserManagementAdapter.OnMembersChangedListener {
    ProgressBar progressBar;
    TextView noUsersText;
    Button addUserButton;
    TextInputEditText unitNumberInput;
    /**
     * These three lists are parallel: picker position i shows unitNumbers[i] and loads with
     * unitUuids[i] and unitIds11[i].
     */
    List<String> unitNumbers = new ArrayList<>();
    final List<String> unitUuids = new ArrayList<>();
    final List<Integer> unitIds11 = new ArrayList<>();
    RecyclerView usersRecyclerView;
    UserManagementAdapter userSectionAdapter;
    /**
     * One sectioned adapter is reused across loads. Its sections are removed and re-added on each
     * successful response.
     */
    io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter sectionAdapter;
    LinearLayoutManager layoutManager;


    private void showUnitPicker(final View view){
        final PopupWindow pw = new PopupWindow(this);
        final ArrayAdapter adapter = new ArrayAdapter(this, R.layout.spinner_dropdown_item, unitNumbers);
        final ListView lv = new ListView(this);
        lv.setAdapter(adapter);
        // The picked index selects the label, uuid and id together, which relies on the three
        // lists staying the same length and order.
        lv.setOnItemClickListener((arg0, arg1, pos, arg3) -> {
            unitNumberInput.setText(unitNumbers.get(pos));
            loadUsers(unitUuids.get(pos), unitIds11.get(pos));
            pw.dismiss();
        });

// some other visual settings
        pw.setFocusable(true);
        pw.setWidth(screenWidth - 115);
        pw.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setContentView(lv);

// set the location of popup window
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // The popup sits 10 pixels right of the anchor and just below it. For an anchor at (40,
        // 300) with height 60, it opens at (50, 360).
        pw.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + 10, location[1] + view.getHeight());
    }

    /**
     * On the first load userSectionAdapter is still null, so nothing is removed. After any section
     * has been added, all sections are cleared before new ones go in.
     */
    final void refreshSections(){
        if (userSectionAdapter != null) {
            sectionAdapter.removeAllSections();
        }
    }

    @Override
    public void onMembersChanged() {
        // Redraws every section, not just the one whose members changed.
        sectionAdapter.notifyDataSetChanged();
    }

    /**
     * bringToFront keeps the spinner above the list while the request runs. unitNumber receives a
     * value from unitIds11.
     */
    final void loadUsers(String unitId, int unitNumber){
        progressBar.setVisibility(View.VISIBLE);
        progressBar.bringToFront();
        ApiClient.getInvite().getUnitUsers(UserPrefs.getAccessToken(), unitId).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new UnitUsersObserver(this, unitId, unitNumber));
    }


    private void initViews(){
        noUsersText = findViewById(R.id.no_users_text);
        progressBar = findViewById(R.id.progressBar);
        layoutManager = new LinearLayoutManager(this);
        usersRecyclerView = findViewById(R.id.usersRecyclerView);
        addUserButton = findViewById(R.id.actionButton);
        usersRecyclerView.setLayoutManager(layoutManager);
        sectionAdapter = new io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter();

        addUserButton.setOnClickListener(view1 -> showInvitePopup(this));
        SessionManager.collectUnits(unitNumbers, unitUuids, unitIds11, false, false);

        unitNumberInput = findViewById(R.id.unitNumber);
        // Guards get(0) when the user has no units.
        if (!unitNumbers.isEmpty()) {
            unitNumberInput.setText(unitNumbers.get(0));
        }

       LinearLayout unitLayout = findViewById(R.id.unitView);
        // With exactly one unit the picker row is hidden because there is nothing to choose. With
        // no units no request is made.
        if (unitUuids.size() > 0){
            if (unitUuids.size() == 1){
                unitLayout.setVisibility(View.GONE);
            }
            loadUsers(unitUuids.get(0), unitIds11.get(0));
        }

        unitNumberInput.setOnClickListener(view -> showUnitPicker(unitNumberInput));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_user_screen);
        // initViews must run before setButtonText, because addUserButton is assigned there.
        initViews();
        setupPageHeader(getString(R.string.manage_users_title), false);
        setButtonText(addUserButton, getString(R.string.add_user_button_text));
    }


}
