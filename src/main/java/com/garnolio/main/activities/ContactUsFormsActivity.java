/*
 * Shows one of three contact forms, picked by the "form_type" intent extra:
 * "community_registration", "provider_service", or technical support for any other value. onCreate
 * reads the "launcher" flag and then calls bindViews, which reveals the matching form section,
 * binds its inputs to shared fields and wires the send button to submitForm. In technical-support
 * mode with the launcher flag set, loadDistricts fetches cities with their communities into
 * parallel lists. setupDistrictDropdown and setupCommunityDropdown then cascade the user's pick
 * into selectedCommunityId and selectedCommunityName. submitForm calls validateForm, which builds
 * a fresh request from the bound inputs and stops at the first invalid field; a successful send
 * shows a dialog whose close button navigates onward.
 */
package com.garnolio.main.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.garnolio.main.R;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.helpers.UiHelper;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.CityListResponse;
import com.garnolio.main.model.CommunityMember;
import com.garnolio.main.prefs.UserPrefs;

import java.util.ArrayList;
import java.util.Objects;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

/**
 * One screen serves all three forms, so the same input fields point at different views depending
 * on formType, and validateForm must follow the same branching as bindViews.
 */
public class ContactUsFormsActivity extends BaseActivity {

    /*
    Defining variables
     */


    TextView headerText, errorText;
    Button sendButton;

    // Technical Support Form Layout elements, inputs and views and validations
    EditText nameInput, communityNameInput, unitInput, phoneInput, emailInput;
    /**
     * Read only by the technical-support branch, where its state is sent as the localized yes or
     * no string.
     */
    Switch ownerSwitch;
    /**
     * Error targets for the technical-support form; communitiesLayout and districtsLayout are
     * shown only in launcher mode and hidden otherwise.
     */
    com.google.android.material.textfield.TextInputLayout techNameLayout, techUnitLayout, techPhoneLayout, techEmailLayout, techCommentsLayout, communitiesLayout, districtsLayout;
    // comments
    EditText commentsInput;
    //districts
    // Drop down inputs
    AutoCompleteTextView communityInput, districtInput;

    /**
     * cityIds, cityNames and communitiesByCity are parallel: index i in each refers to the same
     * city, because loadDistricts appends to all three in one loop.
     */
    ArrayList<String> cityIds = new ArrayList<>();
    ArrayList<String> cityNames = new ArrayList<>();
    /**
     * Parallel id and name lists for the communities of the currently chosen city only; they are
     * cleared and refilled on every district pick.
     */
    ArrayList<String> communityIds = new ArrayList<>();
    ArrayList<String> communityNames = new ArrayList<>();
    ArrayList<ArrayList<CommunityMember>> communitiesByCity = new ArrayList<>();
    // selected values
    String selectedCommunityId = "";
    /**
     * An empty id means no community has been picked; in launcher mode validateForm rejects the
     * form until a dropdown pick or the single-option auto-pick sets it.
     */
    String selectedCommunityName = "";
    /**
     * Comes from the "launcher" extra and defaults to false; it decides whether district,
     * community and email fields appear and whether community and email are typed by the user or
     * taken from UserPrefs.
     */
    private boolean isLauncher;

    // Register a new community form elements, inputs and validations
    EditText positionInput, locationInput;
    /**
     * Bound only when formType is "community_registration"; under other form types these stay null
     * and are never touched.
     */
    com.google.android.material.textfield.TextInputLayout registerNameLayout, registerCommunityLayout, registerPhoneLayout, registerEmailLayout, registerLocationLayout;

    // Provide a service
    EditText businessInput;
    /**
     * Bound only when formType is "provider_service", matching the branch of validateForm that
     * reads them.
     */
    com.google.android.material.textfield.TextInputLayout providerNameLayout, providerEmailLayout, providerLocationLayout, providerBusinessLayout, providerPositionLayout, providerPhoneLayout;

    /**
     * Shown while a network call runs; both the success and error paths hide it again.
     */
    ProgressBar progressBar;

    // Contact us form type, ( 'community_registration' for example)
    String formType;
    // Request model of contact us
    com.garnolio.main.model2.ContactUsForm request;


    /*
    Fill the communities dropdown and track the selected community
     */


    private void setupCommunityDropdown() {
        // Clears any community text left over from a previously chosen city, so the field never
        // shows a name that is absent from the new list.
        communityInput.setText("");
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_dropdown_item, communityNames);
        communityInput.setAdapter(adapter);

        // A city with exactly one community gets it preselected, so the user need not open the
        // list; with zero communities the list is empty and selectedCommunityId stays empty.
        if (communityNames.size() == 1) {
            communityInput.setText(communityInput.getAdapter().getItem(0).toString());
            selectedCommunityId = communityIds.get(0);
            selectedCommunityName = communityNames.get(0);
        }

        // The tapped name is mapped back to its index in communityNames, which matches
        // communityIds because both were filled in the same order.
        communityInput.setOnItemClickListener((parent, view, position, id) -> {
            // indexOf returns the first match, so with duplicate names such as ["A", "B", "A"],
            // tapping the third entry resolves to index 0 and its id.
            position = communityNames.indexOf(parent.getItemAtPosition(position).toString());
            selectedCommunityId = communityIds.get(position);
            selectedCommunityName = communityNames.get(position);
        });
    }

    /**
     * The adapter is built over cityNames, which loadDistricts has filled just before calling this
     * method.
     */
    private void setupDistrictDropdown() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_dropdown_item, cityNames);
        districtInput.setAdapter(adapter);

        // A single city is selected automatically and its communities are loaded at once,
        // repeating what a tap would do; the false argument stops the text change from filtering
        // and popping up the list.
        if (cityNames.size() == 1) {
            districtInput.setText(districtInput.getAdapter().getItem(0).toString(), false);
            // The community lists are cleared before refilling, so they hold only the chosen
            // city's communities and any earlier selection is dropped.
            communityIds.clear();
            communityNames.clear();
            selectedCommunityId = "";
            if (communitiesByCity.get(0).size() > 0) {
                for (int j = 0; j < communitiesByCity.get(0).size(); j++) {
                    communityNames.add(communitiesByCity.get(0).get(j).name);
                    communityIds.add(communitiesByCity.get(0).get(j).id);
                }
            }
            String cityId = cityIds.get(0);
            String AppSetup = cityNames.get(0);
            setupCommunityDropdown();
        }

        // The tapped name is mapped back to its index in cityNames, which indexes
        // communitiesByCity because both were filled in the same order.
        districtInput.setOnItemClickListener((parent, view, position, id) -> {
            // Same name-to-index lookup as for communities; the index then selects the matching
            // entry in communitiesByCity.
            position = cityNames.indexOf(parent.getItemAtPosition(position).toString());
            communityIds.clear();
            communityNames.clear();
            // The selection is reset so that a community from a previously chosen city cannot be
            // submitted after the district changes.
            selectedCommunityId = "";

            if (communitiesByCity.get(position).size() > 0) {
                for (int j = 0; j < communitiesByCity.get(position).size(); j++) {
                    communityNames.add(communitiesByCity.get(position).get(j).name);
                    communityIds.add(communitiesByCity.get(position).get(j).id);
                }
            }
            String cityId = cityIds.get(position);
            String AppSetup = cityNames.get(position);
            setupCommunityDropdown();
        });
    }

    /*
    When click on send, validate form elements then make a request
     */


    private void submitForm() {
        // to check errors
        if (validateForm()) {
            // The spinner appears only once validation has passed and the request object is
            // filled; a failed check shows errorText instead.
            progressBar.setVisibility(View.VISIBLE);
            // Sends the request that validateForm just rebuilt; the work runs on the io scheduler
            // and the callbacks come back on the main thread, so they may touch views.
            ApiClient.getStaticContent().sendContactUs(request)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        progressBar.setVisibility(View.GONE);
                        // The constant goes first so a null message does not throw; any message
                        // other than "success" only hides the spinner and shows no dialog.
                        if ("success".equals(response.message)) {
                            // show success dialog
                            showSuccessDialog();
                        }
                    }, error -> {
                        progressBar.setVisibility(View.GONE);
                        // Error handling is delegated to the shared handler, passing this activity
                        // as the context.
                        ApiErrorHandler.handelErrorCodes(error, ContactUsFormsActivity.this, false, false, false, false);

                    });
        } else
            errorText.setVisibility(View.VISIBLE);
    }

    /**
     * Puts the message on the field's layout and moves focus there; validateForm calls this once,
     * for the first failing check, and then returns false.
     */
    private void showError(com.google.android.material.textfield.TextInputLayout textInputLayout, String errorMsg) {
        textInputLayout.setError(errorMsg);
        textInputLayout.requestFocus();
    }

    /*
    Show success dialog to users when request done successfully
     */


    private void showSuccessDialog() {
        // Not cancelable, so back presses and outside taps cannot dismiss it; the close button is
        // the only way out.
        final Dialog mOptionsDialog = new Dialog(this);
        mOptionsDialog.setCancelable(false);
        mOptionsDialog.setContentView(R.layout.contact_us_success_dialog);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

        // Copies the dialog window's current attributes so that only width and height change
        // below; requireNonNull throws if the dialog has no window.
        lp.copyFrom(Objects.requireNonNull(mOptionsDialog.getWindow()).getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mOptionsDialog.getWindow().setAttributes(lp);
        // A transparent window background lets the dialog layout's own background show without the
        // default frame.
        mOptionsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mOptionsDialog.show();
        // The close button is looked up inside the dialog's content view, which setContentView
        // supplied above.
        ImageButton close = mOptionsDialog.findViewById(R.id.contact_us_close_dialog);
        close.setOnClickListener(view -> {
            // An access token longer than two characters counts as signed in and leads to
            // MainActivity; a two-character token, for example, leads to LauncherScreen.
            Intent intent = UserPrefs.getAccessToken().length() > 2 ? new Intent(ContactUsFormsActivity.this, MainActivity.class) : new Intent(ContactUsFormsActivity.this, LauncherScreen.class);
            // Starts the target with FLAG_ACTIVITY_NEW_TASK; this activity is not finished here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });
    }

    /*
    To validate required elements in forms before sending the request
     */

    private boolean validateForm() {
        // A new request is built on every call, so values from an earlier failed attempt never
        // carry over; the type is set before any field is checked.
        request = new com.garnolio.main.model2.ContactUsForm();
        request.setType(formType);
        // Throws if formType is null. Any value other than the two named types falls through to
        // the technical-support checks.
        switch (Objects.requireNonNull(formType)) {
            case "community_registration": {
                // registration first
                if (nameInput.getText().toString().isEmpty()) {
                    // Registration checks run in this order: name, phone present, phone format,
                    // email present, email format, community name, location. Position and comments
                    // are optional.
                    showError(registerNameLayout, getString(R.string.contact_us_name_validation));
                    return false;
                } else
                    registerNameLayout.setError(null);


                if (phoneInput.getText().toString().isEmpty()) {
                    showError(registerPhoneLayout, getString(R.string.contact_us_phone_validation));
                    return false;
                } else
                    registerPhoneLayout.setError(null);

                // A new UiHelper is created for each format check, using the application context.
                if (!new UiHelper(getApplicationContext()).isValidPhone(phoneInput.getText().toString())) {
                    showError(registerPhoneLayout, getString(R.string.contact_us_phone_format_validation));
                    return false;
                } else
                    registerPhoneLayout.setError(null);

                if (emailInput.getText().toString().isEmpty()) {
                    showError(registerEmailLayout, getString(R.string.contact_us_email_validation));
                    return false;
                } else
                    registerEmailLayout.setError(null);

                if (!new UiHelper(getApplicationContext()).isValidEmail(emailInput.getText().toString())) {
                    showError(registerEmailLayout, getString(R.string.contact_us_email_format_validation));
                    return false;
                } else
                    registerEmailLayout.setError(null);

                if (communityNameInput.getText().toString().isEmpty()) {
                    showError(registerCommunityLayout, getString(R.string.contact_us_community_validation));
                    return false;
                } else
                    registerCommunityLayout.setError(null);

                if (locationInput.getText().toString().isEmpty()) {
                    showError(registerLocationLayout, getString(R.string.contact_us_location_validation));
                    return false;
                } else
                    registerLocationLayout.setError(null);

                // Fields are copied into the request only after every check has passed.
                request.setName(nameInput.getText().toString());
                request.setPosition(positionInput.getText().toString());
                request.setContact_number(phoneInput.getText().toString());
                request.setEmail(emailInput.getText().toString());
                request.setCommunity_name(communityNameInput.getText().toString());
                request.setLocation(locationInput.getText().toString());
                request.setDescription(commentsInput.getText().toString());
                break;
            }
            case "provider_service": {

                // Provider checks run in this order: name, business type, position, phone present,
                // phone format, email present, email format, location. Comments are optional.
                if (nameInput.getText().toString().isEmpty()) {
                    showError(providerNameLayout, getString(R.string.contact_us_name_validation));
                    return false;
                } else
                    providerNameLayout.setError(null);

                if (businessInput.getText().toString().isEmpty()) {
                    showError(providerBusinessLayout, getString(R.string.contact_us_business_validation));
                    return false;
                } else
                    providerBusinessLayout.setError(null);

                if (positionInput.getText().toString().isEmpty()) {
                    showError(providerPositionLayout, getString(R.string.contact_us_position_validation));
                    return false;
                } else
                    providerPositionLayout.setError(null);

                if (phoneInput.getText().toString().isEmpty()) {
                    showError(providerPhoneLayout, getString(R.string.contact_us_phone_validation));
                    return false;
                } else
                    providerPhoneLayout.setError(null);

                if (!new UiHelper(getApplicationContext()).isValidPhone(phoneInput.getText().toString())) {
                    showError(providerPhoneLayout, getString(R.string.contact_us_phone_format_validation));
                    return false;
                } else
                    providerPhoneLayout.setError(null);

                if (emailInput.getText().toString().isEmpty()) {
                    showError(providerEmailLayout, getString(R.string.contact_us_email_validation));
                    return false;
                } else
                    providerEmailLayout.setError(null);

                if (!new UiHelper(getApplicationContext()).isValidEmail(emailInput.getText().toString())) {
                    showError(providerEmailLayout, getString(R.string.contact_us_email_format_validation));
                    return false;
                } else
                    providerEmailLayout.setError(null);

                if (locationInput.getText().toString().isEmpty()) {
                    showError(providerLocationLayout, getString(R.string.contact_us_location_validation));
                    return false;
                } else
                    providerLocationLayout.setError(null);

                request.setName(nameInput.getText().toString());
                request.setEmail(emailInput.getText().toString());
                request.setBusiness_type(businessInput.getText().toString());
                request.setPosition(positionInput.getText().toString());
                request.setContact_number(phoneInput.getText().toString());
                request.setLocation(locationInput.getText().toString());
                request.setDescription(commentsInput.getText().toString());

                break;
            }
            default:

                // Technical-support checks: name, then community (launcher only), unit, email
                // (launcher only), phone and its format, then the issue description, which is
                // required here.
                if (nameInput.getText().toString().isEmpty()) {
                    showError(techNameLayout, getString(R.string.contact_us_name_validation));
                    return false;
                } else techNameLayout.setError(null);

                if (isLauncher) {
                    // selectedCommunityId is set only by a community dropdown tap or by the
                    // single-community auto-pick in setupCommunityDropdown.
                    if (selectedCommunityId.isEmpty()) {
                        showError(communitiesLayout, getString(R.string.contact_us_community_validation));
                        return false;
                    } else communitiesLayout.setError(null);
                }

                if (unitInput.getText().toString().isEmpty()) {
                    showError(techUnitLayout, getString(R.string.contact_us_unit_validation));
                    return false;
                } else techUnitLayout.setError(null);

                    // Email is checked only in launcher mode, which is the only mode where its
                    // field is visible.
                    if (isLauncher) {
                        if (emailInput.getText().toString().isEmpty()) {
                            showError(techEmailLayout, getString(R.string.contact_us_email_validation));
                            return false;
                        } else techEmailLayout.setError(null);

                        if (!new UiHelper(getApplicationContext()).isValidEmail(emailInput.getText().toString())) {
                            showError(techEmailLayout, getString(R.string.contact_us_email_format_validation));
                            return false;
                        } else techEmailLayout.setError(null);

                    }
                    if (phoneInput.getText().toString().isEmpty()) {
                        showError(techPhoneLayout, getString(R.string.contact_us_phone_validation));
                        return false;
                    } else
                        techPhoneLayout.setError(null);

                    if (!new UiHelper(getApplicationContext()).isValidPhone(phoneInput.getText().toString())) {
                        showError(techPhoneLayout, getString(R.string.contact_us_phone_format_validation));
                        return false;
                    } else
                        techPhoneLayout.setError(null);


                    if (commentsInput.getText().toString().isEmpty()) {
                        showError(techCommentsLayout, getString(R.string.contact_us_issue_validation));
                        return false;
                    } else
                        techCommentsLayout.setError(null);

                    request.setName(nameInput.getText().toString());
                    // In launcher mode the picked community and typed email are sent; otherwise
                    // community name and email come from UserPrefs and no community id is set.
                    if (isLauncher) {
                       request.setCommunity_name(selectedCommunityName);
                       request.setCommunity_id(selectedCommunityId);
                       request.setEmail(emailInput.getText().toString());
                   } else {
                       request.setCommunity_name(UserPrefs.getCommunityName());
                       request.setEmail(UserPrefs.getEmail());
                   }
                    request.setUnit_name(unitInput.getText().toString());
                    request.setContact_number(phoneInput.getText().toString());
                    request.setDescription(commentsInput.getText().toString());
                    // The owner flag is sent as the localized yes or no string, not as a boolean.
                    request.setUnit_owner(ownerSwitch.isChecked() ? getString(R.string.yes) : getString(R.string.no));

        }

        // Reaching this point means the request holds every field required for its form type.
        return true;
    }



    /*
    Request districts and communities, then refresh districts
    data in dropdown list
     */


    private void loadDistricts() {
        // All three city lists are emptied together, so a repeat load cannot duplicate entries or
        // misalign their indexes.
        cityIds.clear();
        cityNames.clear();
        communitiesByCity.clear();
        progressBar.setVisibility(View.VISIBLE);
        // Results are observed on the main thread, so onNext and onError can update the dropdowns
        // and the progress bar directly.
        ApiClient.getStaticContent().districts("102")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<CityListResponse>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable error) {
                        // On failure the spinner is hidden and the district list stays empty, so
                        // in launcher mode no community can be selected.
                        progressBar.setVisibility(View.GONE);

                    }

                    @Override
                    public void onNext(CityListResponse response) {
                        progressBar.setVisibility(View.GONE);
                        // Each city's id, name and community list are appended in the same
                        // iteration, which keeps the three lists index-aligned for the dropdown
                        // listeners.
                        if (response.message.equals("success")) {
                            for (int i = 0; i < response.cities.size(); i++) {
                                cityIds.add(response.cities.get(i).id);
                                cityNames.add(response.cities.get(i).name);
                                communitiesByCity.add(response.cities.get(i).communities);
                            }
                            setupDistrictDropdown();
                        }

                    }
                });
    }

    /*
    Binding inputs and elements views and setup features
     */


    private void bindViews() {

        // Throws if the intent carries no extras; a missing "form_type" leaves formType null, and
        // the requireNonNull below then throws.
        formType = Objects.requireNonNull(getIntent().getExtras()).getString("form_type");

        headerText = (TextView) findViewById(R.id.form_header_text);
        sendButton = (Button) findViewById(R.id.contact_us_send_form);
        // general views
        errorText = (TextView) findViewById(R.id.form_error_text);
        // Every form type uses the same send button; submitForm routes the input by formType.
        sendButton.setOnClickListener(view -> submitForm());
        //  case community registration
        if (Objects.requireNonNull(formType).equals("community_registration")) {
            headerText.setText(getString(R.string.contact_us_register_community));

            // Only the section for the chosen form is made visible here.
            findViewById(R.id.register_community_form).setVisibility(View.VISIBLE);

            // These shared input fields are pointed at this form's views, which are the ones
            // validateForm reads for "community_registration".
            nameInput = (EditText) findViewById(R.id.rc_name);
            commentsInput = (EditText) findViewById(R.id.rc_comments);
            communityNameInput = (EditText) findViewById(R.id.rc_community_name);
            positionInput = (EditText) findViewById(R.id.rc_position);
            emailInput = (EditText) findViewById(R.id.rc_email);
            phoneInput = (EditText) findViewById(R.id.rc_contact_number);
            locationInput = (EditText) findViewById(R.id.rc_location);

            registerNameLayout = (com.google.android.material.textfield.TextInputLayout) findViewById(R.id.rc_name_layout);
            registerPhoneLayout = (com.google.android.material.textfield.TextInputLayout) findViewById(R.id.rc_contact_number_layout);
            registerEmailLayout = (com.google.android.material.textfield.TextInputLayout) findViewById(R.id.rc_email_layout);
            registerCommunityLayout = (com.google.android.material.textfield.TextInputLayout) findViewById(R.id.rc_community_name_layout);
            registerLocationLayout = (com.google.android.material.textfield.TextInputLayout) findViewById(R.id.rc_location_layout);

        } else if (Objects.requireNonNull(formType).equals("provider_service")) {
            headerText.setText(getString(R.string.contact_us_provide_service));
            findViewById(R.id.provide_service_form).setVisibility(View.VISIBLE);

            // Same shared fields, now bound to the provider form's views; businessInput is bound
            // only in this branch.
            nameInput = (EditText) findViewById(R.id.ps_name);
            commentsInput = (EditText) findViewById(R.id.ps_comments);
            positionInput = (EditText) findViewById(R.id.ps_position);
            phoneInput = (EditText) findViewById(R.id.ps_contact_number);
            locationInput = (EditText) findViewById(R.id.ps_location);
            emailInput = (EditText) findViewById(R.id.ps_email);
            businessInput = (EditText) findViewById(R.id.ps_business_type);

            providerNameLayout = (com.google.android.material.textfield.TextInputLayout) findViewById(R.id.ps_name_layout);
            providerBusinessLayout = (com.google.android.material.textfield.TextInputLayout) findViewById(R.id.ps_business_type_layout);
            providerPositionLayout = (com.google.android.material.textfield.TextInputLayout) findViewById(R.id.ps_position_layout);
            providerPhoneLayout = (com.google.android.material.textfield.TextInputLayout) findViewById(R.id.ps_contact_number_layout);
            providerEmailLayout = (com.google.android.material.textfield.TextInputLayout) findViewById(R.id.ps_email_layout);
            providerLocationLayout = (com.google.android.material.textfield.TextInputLayout) findViewById(R.id.ps_location_layout);

        } else {

            // The fallback branch serves every formType other than the two named ones, including
            // values that match neither.
            findViewById(R.id.technical_support_form).setVisibility(View.VISIBLE);

            nameInput = (EditText) findViewById(R.id.tc_name);
            commentsInput = (EditText) findViewById(R.id.tc_comments);
            communityNameInput = (EditText) findViewById(R.id.tc_my_community);
            emailInput = (EditText) findViewById(R.id.tc_registration_email);
            phoneInput = (EditText) findViewById(R.id.tc_mobile_number);
            unitInput = (EditText) findViewById(R.id.tc_unit_number);
            phoneInput = (EditText) findViewById(R.id.tc_mobile_number);
            // ownerSwitch, communityInput and districtInput exist only in this form and stay null
            // under the other form types.
            ownerSwitch = (Switch) findViewById(R.id.is_owner_switch);
            communityInput = (AutoCompleteTextView) findViewById(R.id.communityName);
            districtInput = (AutoCompleteTextView) findViewById(R.id.communityDistricts);
            districtsLayout = (com.google.android.material.textfield.TextInputLayout) findViewById(R.id.etDistrictsLayout);
            communitiesLayout = (com.google.android.material.textfield.TextInputLayout) findViewById(R.id.etCommunitiesLayout);
            techNameLayout = (com.google.android.material.textfield.TextInputLayout) findViewById(R.id.tc_name_layout);
            com.google.android.material.textfield.TextInputLayout techCommunityLayout = (com.google.android.material.textfield.TextInputLayout) findViewById(R.id.tc_my_community_layout);
            techUnitLayout = (com.google.android.material.textfield.TextInputLayout) findViewById(R.id.tc_unit_number_layout);
            techEmailLayout = (com.google.android.material.textfield.TextInputLayout) findViewById(R.id.tc_registration_email_layout);
            techPhoneLayout = (com.google.android.material.textfield.TextInputLayout) findViewById(R.id.tc_mobile_number_layout);
            techCommentsLayout = (com.google.android.material.textfield.TextInputLayout) findViewById(R.id.tc_comments_layout);

            // A tap opens the full list without typing, so the fields work as plain dropdowns.
            districtInput.setOnClickListener(view -> districtInput.showDropDown());

            communityInput.setOnClickListener(view -> communityInput.showDropDown());

            // isLauncher must already be set at this point, which is why onCreate reads the extra
            // before calling bindViews.
            if (isLauncher) {
                headerText.setText(getString(R.string.contact_us_launcher_technical_support));
                communitiesLayout.setVisibility(View.VISIBLE);
                districtsLayout.setVisibility(View.VISIBLE);
                techEmailLayout.setVisibility(View.VISIBLE);
                // Districts are fetched only in launcher mode, the only mode where the district
                // and community pickers are visible.
                loadDistricts();
            } else {
                headerText.setText(getString(R.string.contact_us_technical_support));
                communitiesLayout.setVisibility(View.GONE);
                districtsLayout.setVisibility(View.GONE);
                techEmailLayout.setVisibility(View.GONE);
            }

        }

    }

    /*
    When activity first created
     */


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us_forms);

        setupPageHeader(getString(R.string.contact_us), false);

        // Read before bindViews, which uses it to choose between the launcher and signed-in
        // layouts of the technical-support form.
        isLauncher = getIntent().getBooleanExtra("launcher", false);

        // Bound before bindViews because loadDistricts, reached from it, shows this progress bar
        // immediately.
        progressBar = findViewById(R.id.progressBar);
        bindViews();
    }
}
