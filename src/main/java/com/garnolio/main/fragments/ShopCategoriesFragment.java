/*
 * Lists shops grouped by merchant category in a two-column grid. setupViews binds the views,
 * creates an empty sectioned adapter and sets a span lookup that lets some items fill a whole row.
 * For a logged-in user, onActivityCreated logs analytics and calls loadCategories, which fetches
 * the stores for the current community with the access token. Each category becomes one
 * ShopCategoryAdapter section, or the "coming soon" text appears when there are none. Tapping a
 * shop calls onShopSelected, which logs analytics and opens MerchantProductsScreen for that
 * merchant. A 401 response refreshes the session and loads again.
 */
package com.garnolio.main.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnolio.main.R;
import com.garnolio.main.activities.MerchantProductsScreen;
import com.garnolio.main.adapters.ShopCategoryAdapter;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.application.iCommunity;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.LoginResponse;
import com.garnolio.main.model.MerchantCategoriesResponse;
import com.garnolio.main.model.MerchantCategory;
import com.garnolio.main.prefs.UserPrefs;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class ShopCategoriesFragment extends FabMenuFragment implements ShopCategoryAdapter.OnShopSelectedListener {
    /**
     * Created once in setupViews. Sections are appended to it in loadCategories and it is then set
     * on categoriesGrid.
     */
    SectionedRecyclerViewAdapter categoriesAdapter;
    RecyclerView categoriesGrid;
    ProgressBar progressBar;
    TextView comingSoonText;
    /**
     * One map is shared by every shop selection; its "Shop Name" entry is overwritten each time,
     * so it holds the latest shop.
     */
    HashMap<String, Object> analyticsParams = new HashMap<>();

    @Override
    public void onShopSelected(String merchantId, String merchantName) {
        analyticsParams.put("Shop Name", merchantName);

        Analytics.logFirebaseEvent(getActivity(), "Merchant", "Merchant View");

        Analytics.trackEventWithProperties("SHOP", "Open A Shop", analyticsParams, null, null, null);
        Analytics.trackPlaceholder("SHOP", "Open A Shop");

        Intent intent = new Intent(getActivity(), MerchantProductsScreen.class);
        // The merchant id is the only data passed to the products screen.
        intent.putExtra("merchant_id", merchantId);
        // NEW_TASK starts the products screen in a new task rather than the current one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both the analytics events and the load happen only for a logged-in user while the
        // fragment is attached.
        if (iCommunity.getInstance().isLoggedIn() && isAdded()) {
            Analytics.trackCategoryEvent("SHOP", "View Shop Categories");
            Analytics.trackPlaceholder("SHOP", "View Shop Categories");
            Analytics.logFirebaseEvent(getActivity(), "SHOP", "View Shop Categories");
            loadCategories();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop_categories, container, false);
        setupViews(view);
        return view;
    }

    /**
     * Needs setupViews to have run first, because it uses progressBar, comingSoonText and the
     * adapter created there.
     */
    public void loadCategories() {
        if (isAdded()) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // The "coming soon" text is hidden at the start of each load and only shown again when a
        // response has no categories.
        comingSoonText.setVisibility(View.GONE);

        ApiClient.getShop().getStores(UserPrefs.getAccessToken(), UserPrefs.getCommunityId()).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Subscriber<MerchantCategoriesResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Returns at once if the fragment has no activity, leaving the views as they are.
                if (getActivity() == null) return;
                progressBar.setVisibility(View.GONE);
                ApiErrorHandler.handelErrorCodes(e, getActivity(), false, false, false, false);
                int errorCode = ApiErrorHandler.handelErrorCodes(e, getActivity(), false, false, false, false);

                // For 401 the session is refreshed and loadCategories runs again on the new login.
                // A refresh error ends silently with no toast.
                if (errorCode == 401) {
                    SessionManager.refreshToken2(new Subscriber<LoginResponse>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(LoginResponse loginResponse) {
                            loadCategories();
                        }
                    }, getActivity());
                } else {
                    // Any other error shows a generic toast, but only while the fragment is
                    // attached.
                    if (isAdded()) {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onNext(MerchantCategoriesResponse merchantCategoriesResponse) {
                // The response is ignored if the fragment has detached while the request was
                // running.
                if (isAdded()) {
                    progressBar.setVisibility(View.GONE);
                    // An empty category list shows the "coming soon" text and no grid adapter is
                    // set.
                    if (merchantCategoriesResponse.merchantCategories.size() < 1) {
                        //No merchants found, so show coming soon for shop
                        comingSoonText.setVisibility(View.VISIBLE);
                    } else {
                        // Got list of merchants. Create an adapter for each category, then
                        //append to the main grid adapter, which will allow merchants of different
                        // types to be in the same view
                        for (MerchantCategory merchantCategory : merchantCategoriesResponse.merchantCategories) {
                            // Each section gets the category's shops, its name as the heading and
                            // this fragment as the click listener, so shops from different
                            // categories share one grid.
                            ShopCategoryAdapter shopAdapter = new ShopCategoryAdapter(getContext(), merchantCategory.shopItems, merchantCategory.name, ShopCategoriesFragment.this::onShopSelected);
                            categoriesAdapter.addSection(shopAdapter);
                        }
                        // The adapter is attached only after all sections are added, so the grid
                        // draws the full list at once.
                        categoriesGrid.setAdapter(categoriesAdapter);
                    }
                }
            }
        });
    }

    /**
     * Binds the views and prepares the empty adapter and grid layout; it runs from onCreateView,
     * before onActivityCreated starts the first load.
     */
    public void setupViews(View view) {
        //get references to widgets
        comingSoonText = view.findViewById(R.id.coming_soon);
        progressBar = view.findViewById(R.id.progressBar);
        categoriesGrid = view.findViewById(R.id.categoriesGridView);
        //2 column grid view
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        //build an adapter for categories that will have an adapter per category
        categoriesAdapter = new SectionedRecyclerViewAdapter();
        //used to determine which grid elements should span more units
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With a span count of 2, positions where categoriesAdapter.getSectionItemViewType returns 0 fill a
                // whole row. All others take one of the two columns.
                if (categoriesAdapter.getSectionItemViewType(position) == 0) {
                    return 2;
                }
                return 1;
            }
        });
        categoriesGrid.setLayoutManager(gridLayoutManager);
    }
}
