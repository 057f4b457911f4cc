/*
 * Lists the current offers and deals from the business-listing API; tapping one opens
 * BusinessListingDetails for that listing. initViews adjusts the host activity's toolbar and sets
 * up the RecyclerView. onCreateView then calls loadDeals, which fetches on an IO thread, delivers
 * on the main thread and replaces the adapter with the results. On a 401 response the token is
 * refreshed with SessionManager.refreshToken2 and loadDeals runs again; other errors only hide the
 * spinner.
 */
package com.garnolio.main.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnolio.main.R;
import com.garnolio.main.activities.BusinessListingDetails;
import com.garnolio.main.adapters.OfferAdapter;
import com.garnolio.main.adapters.holders.OptionListener;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.DealsResponse;
import com.garnolio.main.model.LoginResponse;
import com.garnolio.main.prefs.UserPrefs;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class OffersFragment extends FabMenuFragment {

    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private OfferAdapter adapter;

    public OffersFragment() {

    }

    /**
     * Each call builds a new adapter rather than updating the old one, so a reload replaces the
     * whole list.
     */
    private void showDeals(List<DealsResponse.DealListing> deals) {
        adapter = new OfferAdapter(deals, new OptionListener() {
            @Override
            public void onOptionSelected(DealsResponse.DealListing listing) {
                // The detail screen receives the listing's id with a fixed type
                // "business_listing", the flag "false" and an empty category name.
                Intent intent = new Intent(getContext(), BusinessListingDetails.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("post_id", listing.getId());
                intent.putExtra("type", "business_listing");
                intent.putExtra("flag", "false");
                intent.putExtra("categoryName", "");
                getContext().startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void loadDeals() {
        // Shown for every attempt, including the reload after a token refresh.
        progressBar.setVisibility(View.VISIBLE);
        ApiClient.getBusinessListing()
                .getOffersAndDeals(UserPrefs.getAccessToken())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<DealsResponse>() {

                    @Override
                    public void onNext(DealsResponse dealsResponse) {
                        progressBar.setVisibility(View.GONE);
                        showDeals(dealsResponse.getDeals());
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        progressBar.setVisibility(View.GONE);
                        int errorCode = ApiErrorHandler.handelErrorCodes(e, OffersFragment.this.getContext(), false, false, false, false);
                        // A 401 triggers a token refresh, and once a new login response arrives
                        // loadDeals starts over, so a repeated 401 repeats the cycle. If the
                        // refresh fails, its error is ignored and nothing is shown.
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
                                    loadDeals();
                                }
                            }, OffersFragment.this.getContext());
                        }
                    }
                });
    }


    /**
     * Hides the profile, inbox, menu and favorites views on the host activity and shows back,
     * which calls onBackPressed. The activity's layout must contain each of these ids, or the
     * calls throw a NullPointerException.
     */
    private void initViews(View view) {
        getActivity().findViewById(R.id.profile_setting).setVisibility(View.GONE);
        getActivity().findViewById(R.id.inbox_layout).setVisibility(View.GONE);
        View backButton = getActivity().findViewById(R.id.back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(v -> getActivity().onBackPressed());
        getActivity().findViewById(R.id.menu).setVisibility(View.GONE);
        getActivity().findViewById(R.id.business_listings_favorites).setVisibility(View.GONE);

        progressBar = view.findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_offers_and_deals, container, false);
        initViews(v);
        // Deals load once each time the view is created; nothing here reloads them later.
        loadDeals();
        return v;
    }
}
