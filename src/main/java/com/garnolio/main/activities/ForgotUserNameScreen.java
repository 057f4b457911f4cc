/*
 * Lets a user ask for a username reminder by mobile number and community. onCreate sets up the
 * views and fetches districts, each with its own list of communities. Choosing a district from a
 * popup fills the community list, and choosing a community from a second popup sets
 * selectedCommunityId. Submitting validates the mobile number and the community choice, shows at
 * most one toast, and on success calls the API, whose reply message appears in a dialog. The
 * screen is that dialog's DismissListener, so closing the dialog opens the home screen.
 */
package com.garnolio.main.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.garnolio.main.R;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.helpers.UiHelper;
import com.garnolio.main.ui.dialog.DialogHelper;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.ApiResponse;
import com.garnolio.main.model.CityListResponse;
import com.garnolio.main.model.CommunityMember;

import java.util.ArrayList;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ForgotUserNameScreen extends BaseActivity implements DialogHelper.DismissListener {

    /**
     * Both mobile flags and communitySelected are refreshed by validateMobileField before each
     * submit check.
     */
    boolean isMobileNotEmpty;
    boolean isMobileValid;
    int screenWidth2;
    /**
     * Set when the district popup is first opened, not when districts finish loading; until then,
     * tapping the community field only shows an error.
     */
    boolean communitiesLoaded;
    ProgressBar progressBar;

    DialogHelper.DismissListener dialogListener;
    /**
     * communityNames and communityIds are parallel lists for the chosen district: index i of one
     * matches index i of the other and the popup row position.
     */
    ArrayList<String> communityNames = new ArrayList<>();
    ArrayList<String> communityIds = new ArrayList<>();

    /**
     * An empty string means no community is chosen; it is reset whenever a new district is picked.
     */
    String selectedCommunityId = "";

    EditText communityDistrictsField;
    EditText communityNameField;
    EditText mobileField;
    Button actionButton;

    /**
     * cityIds, cityNames and cityCommunities are parallel lists filled from the districts response
     * and indexed by the district popup's row position.
     */
    ArrayList<String> cityIds = new ArrayList<>();
    ArrayList<String> cityNames = new ArrayList<>();
    ArrayList<ArrayList<CommunityMember>> cityCommunities = new ArrayList<>();
    boolean communitySelected;

    private void validateMobileField() {


        ((TextInputLayout) findViewById(R.id.etMobileLayout)).setError(null);

        // This trimmed check overwrites whatever the editor-action listener stored, so submit
        // decisions always use the trimmed text.
        isMobileValid = new UiHelper(getApplicationContext()).isValidPhone(
                mobileField.getText().toString().trim());

        isMobileNotEmpty = !mobileField.getText().toString().trim().isEmpty();

        communitySelected = !selectedCommunityId.isEmpty();
        if (!isMobileNotEmpty) {
            ((TextInputLayout) findViewById(R.id.etMobileLayout))
                    .setError(getString(R.string.reg_mobile_empty));
        }
    }


    private void showCommunityPopup(View popupAnchor) {
        PopupWindow cityPopupWindow = new PopupWindow(this);

        ArrayAdapter adapter = new ArrayAdapter(
                this,
                R.layout.location_spinner_item,
                communityNames
        );

        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((AdapterView.OnItemClickListener) (parent, view, position, id) -> {

            // The clicked row position indexes both parallel lists, so the id and the name stay
            // paired.
            selectedCommunityId = communityIds.get(position);
            final String name = communityNames.get(position);

            communityNameField.setText(communityNames.get(position));

            cityPopupWindow.dismiss();
        });

        cityPopupWindow.setFocusable(true);
        // The width is the screen width less 115 pixels, for example 965 on a 1080-pixel-wide
        // display.
        cityPopupWindow.setWidth(((int) (screenWidth2 - 115)));
        cityPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        cityPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        cityPopupWindow.setContentView(listView);

        int[] location = new int[2];
        popupAnchor.getLocationOnScreen(location);

        // Gravity 0 places the popup by absolute screen coordinates, 10 pixels right of the
        // anchor's left edge and 10 pixels below its bottom edge.
        cityPopupWindow.showAtLocation(
                popupAnchor,
                0,
                location[0] + 10,
                location[1] + 10 + popupAnchor.getHeight()
        );
    }

    private void showDistrictPopup(View anchorView) {

        communitiesLoaded = true;

        PopupWindow cityPopupWindow = new PopupWindow(this);

        ArrayAdapter adapter = new ArrayAdapter(
                this,
                R.layout.location_spinner_item,
                cityNames
        );

        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((AdapterView.OnItemClickListener) (parent, view, position, id) -> {

            ((TextInputLayout) findViewById(R.id.etCommunitiesLayout)).setError(null);
            // Picking a district discards the previous district's communities and any chosen
            // community, so a community from another district cannot stay selected.
            communityIds.clear();
            communityNames.clear();
            communityNameField.setText(null);
            selectedCommunityId = "";

            // A district with no communities leaves both lists empty, and the community popup then
            // shows no rows.
            if (cityCommunities.get(position).size() > 0) {
                for (int x = 0; x < cityCommunities.get(position).size(); x++) {

                    communityNames.add(cityCommunities.get(position).get(x).name);
                    communityIds.add(cityCommunities.get(position).get(x).id);

                }
            }

            communityNameField.setClickable(true);


            communityDistrictsField.setText(cityNames.get(position));

            String cityId = cityIds.get(position);
            String name = cityNames.get(position);

            cityPopupWindow.dismiss();

        });


        cityPopupWindow.setFocusable(true);
        cityPopupWindow.setWidth(screenWidth2 - 115);

        cityPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        cityPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        cityPopupWindow.setContentView(listView);

        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        // Unlike the community popup, this one sits directly under the anchor, with only the
        // 10-pixel horizontal offset.
        cityPopupWindow.showAtLocation(anchorView,
                0, location[0] + 10, location[1] + anchorView.getHeight());
    }

    /**
     * Checks run in a fixed order and stop at the first failure: an empty mobile gets a short
     * toast, an invalid mobile gets a field error plus a long toast, and no community gets a short
     * toast. Only when all checks pass is the reminder requested.
     */
    private void validateAndSubmit() {

        Toast toast = null;

        validateMobileField();

        if (isMobileNotEmpty) {
            if (!isMobileValid) {

                ((TextInputLayout) findViewById(R.id.etMobileLayout))
                        .setError(getString(R.string.reg_mobile_valid));
                toast = Toast.makeText(getApplicationContext(),getString(R.string.reg_mobile_valid),
                        1);
            } else {
                if(communitySelected) {
                    Analytics.trackCategoryEvent("SIGNUP & LOGIN", "Forgot Username");
                    requestUsernameReminder();
                }

                else {
                    toast = Toast.makeText(getApplicationContext(),getString(R.string.reg_select_community),
                            0);
                }

            }
        }
        else {
            toast = Toast.makeText(getApplicationContext(),getString(R.string.reg_mobile_empty),
                    0);
        }

        if (toast != null){
            toast.show();
        }

    }

    private void loadDistricts() {

        progressBar.setVisibility(View.VISIBLE);

        // The lists are cleared before the request, so a repeat call does not append duplicates.
        cityIds.clear();
        cityNames.clear();
        cityCommunities.clear();

        // load districts
        ApiClient.getStaticContent().districts("102")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe( new Subscriber<CityListResponse>() {
            @Override public void onCompleted() {

            }

            // On failure only the progress bar is hidden; the district lists stay empty and the
            // district popup opens with no rows.
            @Override public void onError(Throwable e) {

                progressBar.setVisibility(View.GONE);

            }

            @Override public void onNext(CityListResponse districtResponse) {

                progressBar.setVisibility(View.GONE);

                // Entries are added only for a "success" message, in response order, which keeps
                // the three lists aligned index by index.
                if (districtResponse.message.equals("success")) {

                    for (int i = 0; i < districtResponse.cities.size(); i++) {

                        cityIds.add(districtResponse.cities.get(i).id);
                        cityNames.add(districtResponse.cities.get(i).name);
                        cityCommunities.add(districtResponse.cities.get(i).communities);

                    }

                }
            }
        });
    }

    private void requestUsernameReminder() {

        progressBar.setVisibility(View.VISIBLE);
        // Reached only from validateAndSubmit after every check passes.
        ApiClient.getUser()
                .forgetUserName(mobileField.getText().toString(), selectedCommunityId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe( new Subscriber<ApiResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override public void onError(Throwable e) {

                        Analytics.logFirebaseEvent(getApplicationContext(), "Authentication", "Forget Username failed");

                        progressBar.setVisibility(View.GONE);

                        ApiErrorHandler.handelErrorCodes(e, getApplicationContext(),
                                false, true, false, false);

                    }

                    @Override
                    public void onNext(ApiResponse response) {

                        Analytics.logFirebaseEvent(getApplicationContext(), "Authentication", "Forget Username succeeded");
                        progressBar.setVisibility(View.GONE);
                        // Any non-null message is shown in a dialog built with dialogListener, so
                        // dismissing it leads to onDismiss and the home screen. A null message
                        // shows nothing, and the user stays here.
                        if (response.message != null) {

                            new DialogHelper(dialogListener).createTitleDialog(ForgotUserNameScreen.this, "", response.message).show();
                        }

                    }
                });
    }

    /**
     * Reads the display width here, before any popup can open, since both popups size themselves
     * from screenWidth2.
     */
    private void setupViews(){

        findViewById(R.id.logo).setVisibility(View.VISIBLE);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth2 = displayMetrics.widthPixels;

        communityNameField = (EditText) findViewById(R.id.communityName);
        communityDistrictsField = (EditText) findViewById(R.id.communityDistricts);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        mobileField = (EditText) findViewById(R.id.mobile);
        actionButton = (Button) findViewById(R.id.actionButton);

        // Returning false lets the keyboard action run its default handling after the flag is
        // updated.
        mobileField.setOnEditorActionListener((v, actionId, event) -> {

            isMobileValid = new UiHelper(getApplicationContext())
                    .isValidPhone(mobileField.getText().toString());

            return false;
        });

        communityDistrictsField.setOnClickListener(v -> showDistrictPopup(communityDistrictsField));

        communityNameField.setOnClickListener(v -> {

            if(!communitiesLoaded) {
                ((TextInputLayout) findViewById(R.id.etCommunitiesLayout))
                        .setError(getString(R.string.reg_select_community_location_error));
                return;
            }

            showCommunityPopup(communityNameField);
        });

        actionButton.setOnClickListener(v -> onSubmitClicked());

    }

    @Override public void onDismiss() {
        UiHelper.openHome(getApplicationContext());
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_user_name_screen);

        setupViews();

        loadDistricts();

        // dialogListener is read only when a reminder reply arrives, which follows a button tap,
        // so setting it after loadDistricts is still in time.
        dialogListener = this;

    }

    void onSubmitClicked(){

        validateAndSubmit();

    }
}
