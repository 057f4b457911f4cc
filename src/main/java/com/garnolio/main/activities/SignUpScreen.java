/*
 * Collects a district, a community within that district and a unit name, then hands them to the
 * member-type sign-up step. On create it fetches districts from the static-content API on an io
 * thread, observed on the main thread, and fills three lists whose entries at the same index
 * belong to the same district: ids, names and community lists. Picking a district rebuilds the
 * community lists and dropdown from that index and clears any earlier community choice. A lone
 * district or lone community is picked automatically. The action button checks that a community id
 * is set and the unit name is not blank before opening SignUpMemberTypeScreen.
 */
package com.garnolio.main.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.garnolio.main.R;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.model.CityListResponse;
import com.garnolio.main.model.CommunityMember;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class SignUpScreen extends BaseActivity {

    /**
     * unitNameValid and communitySelected are written by validateUnitInput and read straight after
     * by attemptSignUp; submitting gates the action button and is reset to false whenever
     * validation fails.
     */
    boolean submitting, unitNameValid, communitySelected;
    AutoCompleteTextView communityNameInput, districtInput;
    /**
     * Parallel with communityIds: the name at index i belongs to the id at index i, since both are
     * filled in the same loop.
     */
    ArrayList<String> communityNames = new ArrayList<>();
    ArrayList<String> communityIds = new ArrayList<>();
    /**
     * An empty communityId means no community is chosen; validateUnitInput reads it that way.
     */
    String communityId = "", communityName = "";
    /**
     * districtIds, districtNames and communitiesByDistrict are filled together per city, so one
     * index addresses all three.
     */
    ArrayList<String> districtIds = new ArrayList<>(),
            districtNames = new ArrayList<>();
    String districtName = "";
    EditText unitNameInput;
    ArrayList<ArrayList<CommunityMember>> communitiesByDistrict = new ArrayList<>();
    ProgressBar progressBar;
    Button actionButton;
    TextView infoTextView;

    /**
     * The three values come from the dropdown choices; the unit name is trimmed, so "  12B " is
     * sent as "12B".
     */
    private void openMemberTypeScreen() {
        Intent intent = new Intent(getApplicationContext(), SignUpMemberTypeScreen.class);
        intent.putExtra("signUp_communityName", communityName);
        intent.putExtra("signUp_communityDistrict", districtName);
        intent.putExtra("signUp_communityId", communityId);
        intent.putExtra("signUp_unitName", unitNameInput.getText().toString().trim());
        startActivity(intent);
    }

    /**
     * The text is cleared first so a name from the previous district does not stay visible. With
     * exactly one community, that community is shown and selected at once; for example, a district
     * with a single community sets communityId to its id without any tap. With zero or several,
     * communityId keeps the empty value the caller set.
     */
    private void setupCommunityDropdown() {
        communityNameInput.setText("");
        ArrayAdapter<String> communitiesAdapter = new ArrayAdapter<String>(
                this,
                R.layout.spinner_dropdown_item,
                communityNames
        );
        communityNameInput.setAdapter(communitiesAdapter);
        if (communityNames.size() == 1) {
            communityNameInput.setText(communityNameInput.getAdapter().getItem(0).toString());
            communityId = communityIds.get(0);
            communityName = communityNames.get(0);
        }

        // The picked name is mapped back to its index, which matches communityIds because both
        // lists are filled in the same loop.
        communityNameInput.setOnItemClickListener((parent, view, position, id) -> {
            position = communityNames.indexOf(parent.getItemAtPosition(position).toString());
            communityId = communityIds.get(position);
            communityName = communityNames.get(position);
        });
    }

    /**
     * When there is only one district it is chosen at once and its communities are loaded, so the
     * user goes straight to the community field.
     */
    private void setupDistrictDropdown() {

        ArrayAdapter<String> districtAdapter = new ArrayAdapter<String>(
                this,
                R.layout.spinner_dropdown_item,
                districtNames);
        districtInput.setAdapter(districtAdapter);
        if (districtNames.size() == 1) {
            // Passing false for filter sets the text without filtering the list and opening the
            // dropdown.
            districtInput.setText(districtInput.getAdapter().getItem(0).toString(), false);

            // The community lists and id are reset before refilling so entries and a choice from
            // another district cannot carry over; validation then fails until a community of this
            // district is set.
            communityIds.clear();
            communityNames.clear();
            communityId = "";
            // A district with no communities leaves both lists empty, so the community dropdown
            // shows nothing.
            if (communitiesByDistrict.get(0).size() > 0) {
                for (int j = 0; j < communitiesByDistrict.get(0).size(); j++) {
                    communityNames.add(communitiesByDistrict.get(0).get(j).name);
                    communityIds.add(communitiesByDistrict.get(0).get(j).id);
                }
            }
            String districtId = districtIds.get(0);
            districtName = districtNames.get(0);
            setupCommunityDropdown();
        }


        districtInput.setOnItemClickListener((parent, view, position, id) -> {
            // The clicked row's text is mapped back to its index in districtNames, which also
            // indexes districtIds and communitiesByDistrict.
            position = districtNames.indexOf(parent.getItemAtPosition(position).toString());

            communityIds.clear();
            communityNames.clear();
            communityId = "";
            if (communitiesByDistrict.get(position).size() > 0) {
                for (int j = 0; j < communitiesByDistrict.get(position).size(); j++) {
                    communityNames.add(communitiesByDistrict.get(position).get(j).name);
                    communityIds.add(communitiesByDistrict.get(position).get(j).id);
                }
            }
            String districtId = districtIds.get(position);
            districtName = districtNames.get(position);

            setupCommunityDropdown();

        });
    }

    /**
     * The community is checked before the unit name, so with both missing only the
     * select-community toast appears, though the unit field still shows its error from
     * validateUnitInput.
     */
    private void attemptSignUp() {
        validateUnitInput();
        if (communitySelected) {
            if (unitNameValid) {
                openMemberTypeScreen();
            }
            else {
                submitting = false;
                Toast.makeText(getApplicationContext(), getString(R.string.reg_unit_empty), Toast.LENGTH_SHORT).show();
            }
        }
        else {
            submitting = false;
            Toast.makeText(getApplicationContext(), getString(R.string.reg_select_community), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The old error is cleared first so it disappears once the field is filled. A name of only
     * spaces trims to empty and counts as invalid.
     */
    private void validateUnitInput() {
        TextInputLayout unitLayout = findViewById(R.id.etUnitLayout);
        unitLayout.setError(null);
        unitNameValid = !unitNameInput.getText().toString().trim().isEmpty();
        communitySelected = !communityId.isEmpty();
        if (!unitNameValid) unitLayout
                .setError(getString(R.string.reg_unit_empty));
    }

    /**
     * The lists are cleared before the request so reloading does not append duplicates. The
     * spinner stays visible until onNext or onError hides it.
     */
    private void loadDistricts() {
        districtIds.clear();
        districtNames.clear();
        communitiesByDistrict.clear();
        progressBar.setVisibility(View.VISIBLE);
        ApiClient.getStaticContent().districts("102")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<CityListResponse>() {
                    @Override
                    public void onNext(CityListResponse cityListResponse) {
                        progressBar.setVisibility(View.GONE);
                        // Only a "success" message fills the lists; any other message just hides
                        // the spinner and leaves the dropdowns empty.
                        if (cityListResponse.message.equals("success")) {



                            for (int i = 0; i < cityListResponse.cities.size(); i++) {

                                    districtIds.add(cityListResponse.cities.get(i).id);
                                    districtNames.add(cityListResponse.cities.get(i).name);
                                    communitiesByDistrict.add(cityListResponse.cities.get(i).communities);

                            }

                            setupDistrictDropdown();

                            // The info text stays hidden unless the response carries
                            // communityInfo.
                            if (cityListResponse.communityInfo != null) {
                                infoTextView.setVisibility(View.VISIBLE);
                                infoTextView.setText(cityListResponse.communityInfo);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // On failure only the spinner is hidden; the dropdowns stay empty and
                        // nothing retries.
                        progressBar.setVisibility(View.GONE);
                    }


                    @Override
                    public void onCompleted() {

                    }
                });
    }

    private void initViews() {
        setupHeader(getString(R.string.sign_up_header_title), true, false);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        communityNameInput = findViewById(R.id.communityName);
        districtInput = findViewById(R.id.communityDistricts);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        progressBar.bringToFront();
        unitNameInput = findViewById(R.id.unitName);
        actionButton = findViewById(R.id.actionButton);
        // While submitting is true, clicks are ignored.
        actionButton.setOnClickListener(v -> {
            if (!submitting) attemptSignUp();
        });
        // Tapping the field opens the full list without the user typing anything first.
        districtInput.setOnClickListener(v -> districtInput.showDropDown());
        communityNameInput.setOnClickListener(v -> communityNameInput.showDropDown());
        infoTextView = findViewById(R.id.info_textview);
    }

    /**
     * initViews must run before loadDistricts, because the response handler uses progressBar,
     * infoTextView and the dropdown views it assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_screen);
        initViews();
        loadDistricts();
    }


}
