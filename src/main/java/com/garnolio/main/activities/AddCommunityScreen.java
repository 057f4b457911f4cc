/*
 * Lets the user join a community by picking a district, then a community in that district, then
 * typing a unit and submitting. loadDistricts fills three parallel city lists from the districts
 * endpoint. Picking a district copies that district's communities into communityIds and
 * communityNames, which the community popup reads. The submit button checks the selection and the
 * unit before submitCommunity posts an AccountRequest, and the server's message string decides
 * which screen opens next. On success, the cached community lists are replaced by the server's
 * current list.
 */
package com.garnolio.main.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.google.android.material.textfield.TextInputLayout;
import com.garnolio.main.R;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.helpers.UiHelper;
import com.garnolio.main.prefs.UserPrefs;
import com.garnolio.main.model.ApiResponse;
import com.garnolio.main.model.CityListResponse;
import com.garnolio.main.model.CommunityMember;
import com.garnolio.main.model2.AccountRequest;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class AddCommunityScreen extends BaseActivity {
    TextInputEditText districtInput;
    TextInputEditText communityInput;
    EditText unitInput;
    Button actionButton;
    ProgressBar progressBar;
    /**
     * communityIds and communityNames are parallel, so index i names and identifies the same
     * community of the currently chosen district. Both lists are cleared and refilled on every
     * district pick.
     */
    ArrayList<String> communityIds = new ArrayList<>();
    /**
     * Stays empty until a community row is tapped. The submit handler refuses to send while
     * selectedCommunityName is empty, and the id is always set together with the name.
     */
    String selectedCommunityId = "";
    String selectedCommunityName = "";
    List<String> communityNames = new ArrayList<>();
    /**
     * loadDistricts fills cityIds, cityNames and cityCommunities in one loop per city, so a
     * position in the district popup indexes all three lists.
     */
    ArrayList<String> cityIds = new ArrayList<>();
    ArrayList<String> cityNames = new ArrayList<>();
    ArrayList<ArrayList<CommunityMember>> cityCommunities = new ArrayList<>();
    /**
     * Set as soon as the district popup is opened, not when a district is picked. Dismissing the
     * popup without a choice still leaves it true, with an empty community list.
     */
    boolean locationSelected ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_community_screen);
        bindViews();
        // loadDistricts is asynchronous. Until its response arrives, cityNames is empty and the
        // district popup shows no rows.
        loadDistricts();
        setButtonText(actionButton,getString(R.string.add_comm_button_text));
        setupPageHeader(getString(R.string.add_communities),false);
    }

    /**
     * Opens the communities of the last chosen district below the anchor view v. Tapping a row
     * stores the id and name that submitCommunity later sends.
     */
    private void showCommunityPopup(View v) {
        final PopupWindow communityPopup = new PopupWindow(AddCommunityScreen.this);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(AddCommunityScreen.this, R.layout.location_spinner_item, communityNames);
        ListView listView = new ListView(AddCommunityScreen.this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            selectedCommunityId = communityIds.get(position);
            selectedCommunityName = communityNames.get(position);
            communityInput.setText(communityNames.get(position));
            communityPopup.dismiss();
        });
        communityPopup.setFocusable(true);
        // The popup width is screenWidth, inherited from BaseActivity, minus a fixed 115 px
        // margin.
        communityPopup.setWidth(screenWidth - 115);
        communityPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        communityPopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        communityPopup.setContentView(listView);
        // getLocationOnScreen writes the anchor's x and y into the array, and the popup is placed
        // 10 px right and 10 px below the anchor's bottom edge. For example, an anchor at (40,
        // 300) with height 120 puts the popup at (50, 430).
        int[] locations = new int[2];
        v.getLocationOnScreen(locations);
        communityPopup.showAtLocation(v, 0, locations[0] + 10, locations[1] + 10 + v.getHeight());
    }
    private void showDistrictPopup(View v) {
        locationSelected = true;
        final PopupWindow districtPopup = new PopupWindow(AddCommunityScreen.this);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(AddCommunityScreen.this, R.layout.location_spinner_item, cityNames);
        ListView listView = new ListView(AddCommunityScreen.this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Picking a district clears the community error and any earlier community choice, so a
            // community from a different district can't stay selected.
            final TextInputLayout setColor = findViewById(R.id.etCommunitiesLayout);
            setColor.setError(null);
            communityIds.clear();
            communityNames.clear();
            communityInput.setText(null);
            selectedCommunityId = "";
            selectedCommunityName = "";
            // A district with no communities leaves both lists empty, so the community popup then
            // shows nothing.
            if (cityCommunities.get(position).size()>0){
                for (int i = 0; i <cityCommunities.get(position).size(); i++) {
                    communityNames.add(cityCommunities.get(position).get(i).name);
                    communityIds.add(cityCommunities.get(position).get(i).id);
                }
            }
            communityInput.setClickable(true);
            districtInput.setText(cityNames.get(position));
            String Id = cityIds.get(position);
            String Name = cityNames.get(position);
            districtPopup.dismiss();
        });
        districtPopup.setFocusable(true);
        districtPopup.setWidth(screenWidth - 115);
        districtPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        districtPopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        districtPopup.setContentView(listView);
        int[] locations = new int[2];
        v.getLocationOnScreen(locations);
        // This popup sits directly under the anchor's bottom edge, with no extra 10 px vertical
        // offset.
        districtPopup.showAtLocation(v, 0, locations[0] + 10, locations[1] + v.getHeight());
    }
    /**
     * Sends the chosen community id and name and the typed unit with the access token. The
     * progress bar stays up until a response or an error arrives.
     */
    private void submitCommunity() {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.bringToFront();
        AccountRequest request = new AccountRequest();
        request.setCommunity_id(selectedCommunityId);
        request.setCommunity_name(selectedCommunityName);
        request.setReg_unit(unitInput.getText().toString());
        // "102" is the same app id that loadDistricts passes to the districts endpoint.
        request.setApp_id("102");
        // The call runs on the io scheduler and its results arrive on the main thread, so the
        // callbacks can touch views directly.
        ApiClient.getUser().addCommunity(UserPrefs.getAccessToken(), request).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Subscriber<ApiResponse>() {
            @Override
            public void onCompleted() {

            }
            @Override
            public void onError(Throwable e) {
                // An error only hides the progress bar. No message is shown, and the form stays
                // filled so submit can be pressed again.
                progressBar.setVisibility(View.INVISIBLE);
            }
            @Override
            public void onNext(ApiResponse response) {
                progressBar.setVisibility(View.INVISIBLE);
                // Any message other than the three cases below only hides the progress bar and
                // keeps this screen open.
                switch (response.message) {
                    case "user exists":
                        Toast.makeText(getApplicationContext(), getString(R.string.account_exists), Toast.LENGTH_LONG).show();
                        UiHelper helper = new UiHelper(getApplicationContext());
                        helper.openMainPage();
                        break;
                    case "needs verification":
                        Toast.makeText(getApplicationContext(), AddCommunityScreen.this.getString(R.string.user_verification), Toast.LENGTH_LONG).show();
                        Toast.makeText(getApplicationContext(), AddCommunityScreen.this.getString(R.string.community_verify_error), Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(getApplicationContext(), VerifyCommunityScreen.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        break;
                    case "success":
                        Toast.makeText(getApplicationContext(), getString(R.string.community_added), Toast.LENGTH_LONG).show();
                        UiHelper uiHelper = new UiHelper(getApplicationContext());
                        uiHelper.openMainPage();
                        // The three cached community keys are removed from the "UserDataConf"
                        // preferences before UserPrefs receives the new lists below.
                        SharedPreferences prefs = getApplicationContext().getSharedPreferences("UserDataConf", 0);
                        prefs.edit().remove("communities_list").apply();
                        prefs.edit().remove("communities_list_ids").apply();
                        prefs.edit().remove("communities_states").apply();
                        prefs.edit().apply();
                        List<String> communitiesList = new ArrayList<>();
                        List<String> communitiesListIds = new ArrayList<>();
                        List<String> communitiesStates = new ArrayList<>();
                        // All three lists are filled in one loop, so position i in each joined
                        // string refers to the same community. An empty communityItems gives three
                        // empty strings.
                        if (response.communityItems.size() > 0) {
                            for (int i = 0; i < response.communityItems.size(); i++) {
                                communitiesListIds.add(response.communityItems.get(i).community_id);
                                communitiesList.add(response.communityItems.get(i).community_name);
                                communitiesStates.add(String.valueOf(response.communityItems.get(i).status));
                            }
                        }
                        // Values are joined with commas; for example, names "North" and "South"
                        // are stored as "North,South".
                        UserPrefs.setCommunitiesList(TextUtils.join(",", communitiesList));
                        UserPrefs.setCommunitiesListIds(TextUtils.join(",", communitiesListIds));
                        UserPrefs.setCommunitiesStates(TextUtils.join(",", communitiesStates));
                        break;
                }
            }
        });
    }
    /**
     * The three city lists are cleared first so that a repeated call doesn't append duplicate
     * districts.
     */
    private void loadDistricts() {
        cityIds.clear();
        cityNames.clear();
        cityCommunities.clear();
        progressBar.setVisibility(View.VISIBLE);
        ApiClient.getStaticContent().districts("102").observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Subscriber<CityListResponse>() {
            @Override
            public void onCompleted() {             }
            @Override
            public void onError(Throwable e) {
                progressBar.setVisibility(View.GONE);
            }
            @Override
            public void onNext(CityListResponse response) {
                progressBar.setVisibility(View.GONE);
                // Only a "success" message fills the lists. Any other message leaves the district
                // popup empty.
                if (response.message.equals("success")) {
                    for (int i = 0; i < response.cities.size(); i++) {
                        cityIds.add(response.cities.get(i).id);
                        cityNames.add(response.cities.get(i).name);
                        cityCommunities.add(response.cities.get(i).communities);
                    }
                }
            }
        });
    }
    /**
     * Must run before loadDistricts, because that method shows progressBar, which is looked up
     * here.
     */
    private void bindViews() {
        actionButton = findViewById(R.id.actionButton);
        communityInput = findViewById(R.id.communityName);
        districtInput = findViewById(R.id.communityDistricts);
        unitInput = findViewById(R.id.unitName);
        progressBar = findViewById(R.id.progressBar);
        districtInput.setOnClickListener(view-> showDistrictPopup(districtInput));
        communityInput.setOnClickListener(view ->{
            // Without a district the community list is empty, so the layout's error is shown
            // instead of the popup.
            if (!locationSelected){
                final TextInputLayout setColor = findViewById(R.id.etCommunitiesLayout);
                setColor.setError(getString(R.string.reg_select_community_location_error));
                return;
            }
            showCommunityPopup(communityInput);
        });
        actionButton.setOnClickListener(view -> {
            // A name that is exactly one space counts as missing. Longer blank strings pass this
            // check.
            if (selectedCommunityName.length() < 1 || selectedCommunityName.equals(" ")) {
                Toast.makeText(getApplicationContext(), getString(R.string.select_comm), Toast.LENGTH_LONG).show();
                return;
            }
            // The unit follows the same rule: an empty string or exactly " " is rejected, and
            // anything else is submitted.
            if (unitInput.getText().toString().length() < 1 || unitInput.getText().toString().equals(" ")) {
                Toast.makeText(getApplicationContext(), getString(R.string.add_community_unit_error), Toast.LENGTH_LONG).show();
            } else {
                submitCommunity();
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onBackPressed() {
        finish();
    }
}
