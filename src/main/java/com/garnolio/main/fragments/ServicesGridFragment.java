/*
 * Shows a grid of service categories and lets the user start a service request for a chosen unit.
 * onCreateView calls initViews, which binds the views, collects the user's units and selects the
 * unit at once when there is exactly one. onActivityCreated then loads the catalog, whose reply
 * fills seven parallel lists (one entry per category) and sets a CategoryAdapter on the grid.
 * Choosing a unit stores it in a Cart saved through CartHelper2 and fetches the unit's details,
 * which set warranty and the cart's coordinates. A grid tap goes ahead only once warranty is
 * non-null; it then fills the cart and opens AddServiceActivity.
 */
package com.garnolio.main.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.garnolio.main.R;
import com.garnolio.main.activities.AddServiceActivity;
import com.garnolio.main.adapters.CategoryAdapter;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.application.iCommunity;
import com.garnolio.main.model2.Cart;
import com.garnolio.main.model2.ServiceSchedule;
import com.garnolio.main.helpers.CartHelper2;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.LoginResponse;
import com.garnolio.main.model.ServiceCatalog;
import com.garnolio.main.model.UnitInfoResponse;
import com.garnolio.main.model.Vendor;
import com.garnolio.main.prefs.UserPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class ServicesGridFragment extends FabMenuFragment {


    GridView categoriesGrid;
    EditText unitInput;
    ProgressBar progressBar;
    /**
     * Parallel lists indexed by grid position. addServices adds one entry to each list per kept
     * category, so index i in every list describes the category at grid position i.
     */
    ArrayList<String> imageUrls = new ArrayList<>();
    ArrayList<String> titles = new ArrayList<>();
    ArrayList<String> descriptions = new ArrayList<>();
    ArrayList<String> categoryIds = new ArrayList<>();
    ArrayList<Boolean> creditCardFlags = new ArrayList<>();
    ArrayList<Vendor> vendors = new ArrayList<>();
    ArrayList<List<ServiceSchedule>> scheduleItems = new ArrayList<>();

    CategoryAdapter servicesAdapter;

    /**
     * Parallel lists filled by SessionManager.collectUnits: picker position i selects
     * unitNames.get(i) and unitIds.get(i).
     */
    List<String> unitNames = new ArrayList<>();
    List<String> unitIds = new ArrayList<>();
    /**
     * Both start empty until a unit is chosen. They are sent as the "unit_id" and "unit_name"
     * extras to AddServiceActivity.
     */
    String selectedUnitName = "";
    String selectedUnitId = "";

    int screenWidth;

    /**
     * The cart being built. It is created when a unit is first chosen, stays null before that, and
     * is saved through CartHelper2 after each change.
     */
    Cart serviceRequest;
    /**
     * null means the selected unit's details have not arrived yet, or a new unit was just picked.
     * Grid taps are refused while it is null.
     */
    Boolean warranty = null;

    /**
     * Reused for every category tap; the "Service Category Name" key is overwritten each time, and
     * clearServiceLists empties the map.
     */
    HashMap<String, Object> analyticsParams = new HashMap<>();

    /**
     * Fetches details for selectedUnitId on the io scheduler and handles the reply on the main
     * thread. serviceRequest must be set before the call, and both callers set it first. On
     * success the reply fills warranty and the cart's coordinates. On a 401 the token is refreshed
     * and the method calls itself again. Any other error only hides the progress bar.
     */
    private void loadUnitDetails() {
        ApiClient.getProfile().getUnit(selectedUnitId,
                    UserPrefs.getAccessToken())

                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<UnitInfoResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        progressBar.setVisibility(View.GONE);
                        int responseCode = ApiErrorHandler.handelErrorCodes(e, getActivity(), false, false,
                                false, false);

                        if (responseCode == 401) {
                            SessionManager.refreshToken2(new Subscriber<LoginResponse>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onNext(LoginResponse loginResponse) {
                                    // The retry reads selectedUnitId when it runs, so it uses
                                    // whichever unit is selected at that moment.
                                    loadUnitDetails();
                                }


                            }, getActivity());
                        }



                    }

                    @Override
                    public void onNext(UnitInfoResponse response) {
                        progressBar.setVisibility(View.GONE);

                        // A non-null warranty is what lets grid taps go ahead.
                        warranty = response.unitInfo.warranty;


                        serviceRequest.setLatitude(response.unitInfo.latitude);
                        serviceRequest.setLongitude(response.unitInfo.longitude);

                        // Saved again so that the stored cart includes the coordinates, not just
                        // the unit set by the picker.
                        CartHelper2.saveCart(serviceRequest);
                    }
                });

    }

    /**
     * Clears every list first, so each call replaces the previous content instead of adding to it.
     * If the message is not "success", the lists stay empty.
     */
    private void addServices(ServiceCatalog servicesCatalog) {
        clearServiceLists();
        if (servicesCatalog.message.equals("success")) {

            for (int i = 0; i < servicesCatalog.serviceItems.size(); i++) {

                // Titles are trimmed before the check, and a category whose title is "_MyServices"
                // is skipped. For example, items "Plumbing", " _MyServices ", "Cleaning" become
                // grid positions 0 and 1: "Plumbing" and "Cleaning".
                if ((!servicesCatalog.serviceItems.get(i).title.trim().equals("_MyServices"))) {
                    imageUrls.add(servicesCatalog.serviceItems.get(i).imageTypes.resized_160Url);
                    titles.add(servicesCatalog.serviceItems.get(i).title.trim());
                    descriptions.add(servicesCatalog.serviceItems.get(i).description);
                    categoryIds.add(servicesCatalog.serviceItems.get(i).id);
                    vendors.add(servicesCatalog.serviceItems.get(i).vendor);
                    creditCardFlags.add(servicesCatalog.serviceItems.get(i).isCreditCard);

                    scheduleItems.add(ServiceSchedule.fromServiceScheduleDTO(servicesCatalog.serviceItems.get(i).serviceScheduleItems));
                }
            }


        }
    }

    /**
     * Builds a new adapter over the refilled lists for every catalog reply, replacing the grid's
     * previous one.
     */
    private void showServices(ServiceCatalog servicesCatalog) {
        addServices(servicesCatalog);
        servicesAdapter = new CategoryAdapter(getActivity(), R.layout.service_grid_item, titles, imageUrls, categoryIds, false);
        categoriesGrid.setAdapter(servicesAdapter);

    }

    /**
     * Lists unitNames in a new popup below the anchor. A tapped row becomes the selected unit, is
     * written into the cart and starts a details load.
     */
    private void showUnitPicker(View anchor) {
        final PopupWindow popupMessage = new PopupWindow(getContext());

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.spinner_dropdown_item, unitNames);
        ListView listView = new ListView(getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            selectedUnitName = unitNames.get(position);
            selectedUnitId = unitIds.get(position);
            // warranty is reset so grid taps are refused until this unit's details arrive.
            warranty = null;
            unitInput.setText(selectedUnitName);

            // The cart is created here only if no unit was selected before; otherwise the existing
            // cart keeps its other fields.
            if (serviceRequest == null) {
                serviceRequest = new Cart();
            }
            serviceRequest.setUnitId(selectedUnitId);
            serviceRequest.setUnitName(selectedUnitName);


            CartHelper2.saveCart(serviceRequest);

            // The progress bar is shown only while the fragment is attached.
            if (isAdded()) {
                progressBar.setVisibility(View.VISIBLE);
            }
            loadUnitDetails();
            popupMessage.dismiss();
        });

        popupMessage.setFocusable(true);
        // For example, on a 1080 px wide screen the popup is 965 px wide, placed 10 px right of
        // the anchor and just below it.
        popupMessage.setWidth(screenWidth - 115);

        popupMessage.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupMessage.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupMessage.setContentView(listView);
        int[] position = new int[2];
        anchor.getLocationOnScreen(position);
        popupMessage.showAtLocation(anchor, Gravity.NO_GRAVITY, position[0] + 10, position[1] + anchor.getHeight());

    }

    public void initViews(View view) {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        unitInput = (EditText) view.findViewById(R.id.unitNumber);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        categoriesGrid = (GridView) view.findViewById(R.id.categoriesGridView);


        // Fills unitNames and unitIds before the single-unit check below.
        SessionManager.collectUnits(unitNames, unitIds, null, false, false);

        // With exactly one unit it is selected without the picker, and its details start loading.
        // With zero or several units the field stays empty until the user picks one, and
        // loadServices attaches the picker only after the catalog arrives.
        if (unitNames.size() == 1) {
            unitInput.setText(unitNames.get(0));
            selectedUnitName = unitNames.get(0);
            selectedUnitId = unitIds.get(0);
            serviceRequest = new Cart();
            serviceRequest.setUnitId(selectedUnitId);
            serviceRequest.setUnitName(selectedUnitName);

            CartHelper2.saveCart(serviceRequest);

            if (isAdded()) {
                progressBar.setVisibility(View.VISIBLE);
            }
            loadUnitDetails();
        }


        // A tap needs a loaded warranty, which implies a selected unit and a non-null
        // serviceRequest. Otherwise a toast asks the user to select a unit.
        categoriesGrid.setOnItemClickListener((parent, view1, position, id) -> {
            if (warranty != null) {
                analyticsParams.put("Service Category Name", titles.get(position));
                Analytics.trackEventWithProperties(
                        "SEAMLESS",
                        "Open A Service Category",
                        analyticsParams,
                        null,
                        null,
                        null
                );

                Analytics.trackPlaceholder("SEAMLESS", "Open A Service Category");

                Analytics.logFirebaseEvent(getActivity(), "SEAMLESS", "Open A Service Category");

                String vendorName = "";
                String vendorDescription = "";
                String vendorImageUrl = "";

                // A null vendor leaves the vendor extras as "" and sets no vendor fields on the
                // cart.
                Vendor vendor = vendors.get(position);

                if (vendor != null) {
                    vendorName = vendors.get(position).name != null ? vendors.get(position).name : "";
                    vendorDescription = vendors.get(position).description != null ? vendors.get(position).description : "";

                    // The image URL falls back to "" when imageTypes or resized_300Url is null.
                    vendorImageUrl = ((vendors.get(position).imageTypes != null) &&
                            (vendors.get(position).imageTypes.resized_300Url != null) ?
                            vendors.get(position).imageTypes.resized_300Url : "");
                }

                // Category data, schedule items and the credit-card flag for this position are
                // written to the cart and saved before AddServiceActivity starts.
                serviceRequest.setCategoryId(categoryIds.get(position));
                serviceRequest.setCategoryName(titles.get(position));
                serviceRequest.setServiceScheduleItems(scheduleItems.get(position));
                serviceRequest.setCreditCardAvaliable(creditCardFlags.get(position));
                if (vendor != null) {
                    serviceRequest.setVendorName(vendors.get(position).name);
                    serviceRequest.setVendorId(vendors.get(position).id);
                }

                CartHelper2.saveCart(serviceRequest);


                Analytics.logFirebaseEvent(getActivity(), "Services", "New Service");
                Intent addServiceIntent = new Intent(getActivity(), AddServiceActivity.class);
                addServiceIntent.putExtra("title", titles.get(position));
                addServiceIntent.putExtra("category_id", categoryIds.get(position));
                addServiceIntent.putExtra("services_description", descriptions.get(position));
                addServiceIntent.putExtra("unit_id", selectedUnitId);
                addServiceIntent.putExtra("unit_name", selectedUnitName);
                addServiceIntent.putExtra("vendor_name", vendorName);
                addServiceIntent.putExtra("vendor_description", vendorDescription);
                addServiceIntent.putExtra("vendor_image", vendorImageUrl);
                // warranty is non-null here, because this branch only runs when it is set.
                addServiceIntent.putExtra("warranty",warranty);
                startActivity(addServiceIntent);
            } else {
                Toast.makeText(getActivity(), getString(R.string.add_service_select_unit), Toast.LENGTH_SHORT).show();
            }


        });


    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads only when the user is logged in and the fragment is attached. onActivityCreated
        // runs after onCreateView, so the views from initViews already exist.
        if (iCommunity.getInstance().isLoggedIn() && isAdded()) {
            loadServices();
            Analytics.trackCategoryEvent("SEAMLESS", "View Services Categories");
            Analytics.trackPlaceholder("SEAMLESS", "View Services Categories");
            Analytics.logFirebaseEvent(getActivity(), "SEAMLESS", "View Services Categories");
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.services_grid_fragment, container, false);

        initViews(v);
        return v;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Empties the lists and releases the grid's listener and adapter. categoriesGrid is null
        // after this.
        clearServiceLists();

        categoriesGrid.setOnItemClickListener(null);
        categoriesGrid = null;
        if (servicesAdapter != null) {
            servicesAdapter.clear();
            servicesAdapter = null;
        }


    }

    /**
     * Also clears analyticsParams, which is not one of the category lists.
     */
    public void clearServiceLists() {
        imageUrls.clear();
        titles.clear();
        descriptions.clear();
        categoryIds.clear();
        analyticsParams.clear();
        creditCardFlags.clear();
        vendors.clear();
        scheduleItems.clear();
    }


    /**
     * Fetches the service catalog on the io scheduler and handles the reply on the main thread. On
     * a 401 the token is refreshed and the method calls itself again. Other errors show a generic
     * toast when attached.
     */
    public void loadServices() {
        if (isAdded()) {
            progressBar.setVisibility(View.VISIBLE);
        }

        ApiClient.getStaticContent()
                .services(UserPrefs.getAccessToken())

                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<ServiceCatalog>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        // A null activity means the fragment is detached, so the method returns
                        // before touching views or showing a toast.
                        if (getActivity() == null) {
                            return;
                        }
                        progressBar.setVisibility(View.GONE);


                        ApiErrorHandler.handelErrorCodes(e, getActivity(), false, false,
                                false, false);
                        int responseCode = ApiErrorHandler.handelErrorCodes(e, getActivity(), false, false, false, false);

                        // HTTP 401 (unauthorized) refreshes the token and then calls loadServices
                        // again. A failed refresh does nothing.
                        if (responseCode == 401) {

                            SessionManager.refreshToken2(new Subscriber<LoginResponse>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onNext(LoginResponse loginResponse) {
                                    loadServices();
                                }


                            }, getActivity());
                        } else {
                            if (isAdded()) {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onNext(ServiceCatalog servicesCatalog) {
                        // A reply that arrives after detaching is dropped.
                        if (isAdded()) {

                            progressBar.setVisibility(View.GONE);
                            showServices(servicesCatalog);
                            // The unit picker is enabled only here, so the user cannot open it
                            // before the catalog has loaded.
                            unitInput.setOnClickListener(view -> showUnitPicker(unitInput));
                        }
                    }
                });

    }


}
