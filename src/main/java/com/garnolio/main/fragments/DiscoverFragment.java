/*
 * Builds the Discover screen: a two-column grid of business categories and, when there are any, a
 * horizontal strip of deal images. onCreateView wires the "view all" link to OffersFragment, then
 * setupToolbar adjusts the activity's shared toolbar views and binds this fragment's views. For a
 * logged-in user, onActivityCreated calls loadDiscover, which fetches categories with the access
 * token. On success it fills the parallel name and image lists and builds the grid, whose click
 * handler opens BusinessListingsFragment for the tapped category. A 401 response refreshes the
 * session and loads again. onResume and onDestroy show or hide toolbar views that belong to the
 * activity.
 */
package com.garnolio.main.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnolio.main.R;
import com.garnolio.main.activities.BusinessListingFavoriteActivity;
import com.garnolio.main.adapters.DiscoverGridAdapter;
import com.garnolio.main.adapters.ImageAdapter;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.application.iCommunity;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.CategoriesResponse2;
import com.garnolio.main.model.DealItem;
import com.garnolio.main.model.LoginResponse;
import com.garnolio.main.prefs.UserPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class DiscoverFragment extends FabMenuFragment {
    /**
     * Kept in step with categoryImageUrls: index i of both lists describes categoryItems.get(i),
     * and the grid's click handler reads names by the tapped position.
     */
    List<String> categoryNames = new ArrayList<>();
    /**
     * Cleared at the start of each loadDiscover, so a reload after a token refresh does not append
     * the same deals twice.
     */
    List<String> dealImageUrls = new ArrayList<>();
    RecyclerView dealsRecycler;
    RecyclerView categoriesGrid;
    private List<String> categoryImageUrls = new ArrayList<>();
    ProgressBar progressBar;
    ImageButton favoriteButton;
    private TextView offersText;
    private TextView viewAllText;

    /**
     * Called only once a "success" response arrives, so an earlier list stays in place until new
     * data replaces it.
     */
    private void clearCategoryLists() {
        categoryNames.clear();
        categoryImageUrls.clear();
    }

    private void loadDiscover() {
        dealImageUrls.clear();
        // The bar is shown for every load, including reloads after a session refresh.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.bringToFront();

        ApiClient.getBusinessListing().getCategories(UserPrefs.getAccessToken()).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Subscriber<CategoriesResponse2>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                progressBar.setVisibility(View.GONE);
                // After hiding the bar, the handler stops if the fragment has no activity, because
                // error handling and the session refresh both need one.
                if (getActivity() == null) return;
                ApiErrorHandler.handelErrorCodes(e, getActivity(), false, false, false, false);
                int errorCode = ApiErrorHandler.handelErrorCodes(e, getActivity(), false, false, false, false);
                // For 401 the session is refreshed and loadDiscover runs again on the new login. A
                // refresh error ends silently, and a further 401 starts another refresh.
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
                            loadDiscover();
                        }
                    }, getActivity());
                }
            }

            @Override
            public void onNext(CategoriesResponse2 categoriesResponse) {
                // A response whose message is anything other than "success" leaves the lists and
                // views unchanged.
                if (categoriesResponse.message.equals("success")) {
                    clearCategoryLists();
                    // If either list in the response is null, no category or deal is shown.
                    if (categoriesResponse.categoryItems != null && categoriesResponse.favoriteItems != null) {
                        for (int i = 0; i < categoriesResponse.categoryItems.size(); i++) {
                            if (categoriesResponse.categoryItems.get(i).images != null) {
                                // A category without images still gets an entry, the empty string,
                                // so the image list stays aligned with the name list.
                                categoryImageUrls.add(categoriesResponse.categoryItems.get(i).images.original);
                            } else {
                                categoryImageUrls.add("");
                            }
                            categoryNames.add(categoriesResponse.categoryItems.get(i).categoryName);
                        }
                        progressBar.setVisibility(View.GONE);
                        // The tapped position indexes categoryNames. For example, tapping the
                        // third cell sends category categoryNames.get(2) to
                        // BusinessListingsFragment, with the community category title as its page
                        // title.
                        DiscoverGridAdapter gridAdapter = new DiscoverGridAdapter(categoriesResponse.categoryItems, categoriesResponse.deals, categoriesResponse.newFlag, getContext(), position -> {
                            Fragment fragment = new BusinessListingsFragment();
                            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                            Bundle bundle = new Bundle();
                            bundle.putString("pageTitle", getString(R.string.community_cat_title));
                            bundle.putString("category", categoryNames.get(position));
                            fragment.setArguments(bundle);
                            transaction.replace(R.id.content, fragment);
                            // Adding to the back stack lets the back button return to Discover.
                            transaction.addToBackStack(null);
                            transaction.commit();
                        });
                        categoriesGrid.setAdapter(gridAdapter);
                        //Check if Deals is available - Yes
                        if (categoriesResponse.deals.size() > 0) {
                            offersText.setVisibility(View.VISIBLE);
                            viewAllText.setVisibility(View.VISIBLE);
                            dealsRecycler.setVisibility(View.VISIBLE);
                            for (DealItem deal : categoriesResponse.deals) {
                                // Each deal shows the 300-pixel resized version of its front
                                // image.
                                dealImageUrls.add(deal.dealItemObject.frontImage.resized_300Url);
                            }
                            ImageAdapter imageAdapter = new ImageAdapter(getContext(), R.layout.deal_item, getActivity(), dealImageUrls);
                            dealsRecycler.setAdapter(imageAdapter);
                        } else { //No Deal
                            offersText.setVisibility(View.GONE);
                            viewAllText.setVisibility(View.GONE);
                            dealsRecycler.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Touches the activity's toolbar views as well as this fragment's. It runs from onCreateView,
     * so progressBar, the two lists and offersText are assigned before loadDiscover uses them in
     * onActivityCreated.
     */
    private void setupToolbar(View view) {
        setupFabMenu(getActivity(), false, false, false);
        // Hides the profile, inbox and back controls and shows the menu while Discover is on
        // screen; onDestroy puts these back.
        getActivity().findViewById(R.id.profile_setting).setVisibility(View.GONE);
        getActivity().findViewById(R.id.inbox_layout).setVisibility(View.GONE);
        getActivity().findViewById(R.id.back).setVisibility(View.GONE);
        getActivity().findViewById(R.id.menu).setVisibility(View.VISIBLE);
        // The favorite button lives in the activity, so its click listener is set again each time
        // this view is created.
        favoriteButton = getActivity().findViewById(R.id.favorite);
        favoriteButton.setVisibility(View.VISIBLE);
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), BusinessListingFavoriteActivity.class);
                intent.putExtra("pageTitle", getString(R.string.business_favorite_title));
                intent.putExtra("category", getString(R.string.community_fav_text));
                startActivity(intent);
                Analytics.trackCategoryEvent("DISCOVER", "Open Discover Favorite Outlets");
                Analytics.logFirebaseEvent(getActivity(),  "Discover", "Open Discover Favorite Outlets");
            }
        });
        TextView pageTitleTextView = getActivity().findViewById(R.id.pageTitleHeader);
        pageTitleTextView.setText(getArguments().getString("pageTitle"));

        offersText = view.findViewById(R.id.offersText);
        progressBar = view.findViewById(R.id.progressBar);
        categoriesGrid = view.findViewById(R.id.categoriesGridView);
        // Categories fill two columns per row.
        categoriesGrid.setLayoutManager(new GridLayoutManager(getContext(), 2));
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        dealsRecycler = view.findViewById(R.id.dealsRecyclerView);
        dealsRecycler.setLayoutManager(horizontalLayoutManager);
        LinearLayout bottomView = view.findViewById(R.id.offersAndDealsView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Nothing is loaded for a logged-out user, and the grid stays empty.
        if (isAdded() && iCommunity.getInstance().isLoggedIn()) {
            loadDiscover();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These analytics events are logged once per fragment instance, whether or not the user is
        // logged in.
        Analytics.trackCategoryEvent("DISCOVER", "View Discover");
        Analytics.logFirebaseEvent(getActivity(), "Discover", "View Discover Categories");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.grid_fragment, container, false);

        viewAllText = view.findViewById(R.id.viewAll);
        viewAllText.setOnClickListener(view1 -> {
            Fragment fragment = new OffersFragment();
            FragmentTransaction transaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
            Analytics.trackCategoryEvent("DISCOVER", "View All Discover Deals");
            Analytics.logFirebaseEvent(getActivity(), "Discover", "View All Discover Deals");

        });
        setupToolbar(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restores the activity toolbar on destroy: the inbox shows again and the favorites
        // container is hidden, undoing setupToolbar and onResume.
        getActivity().findViewById(R.id.profile_setting).setVisibility(View.GONE);
        getActivity().findViewById(R.id.inbox_layout).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.back).setVisibility(View.GONE);
        getActivity().findViewById(R.id.menu).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.business_listings_favorites).setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        // The favorites container is shown on each resume, not once, because onDestroy hides it
        // and another screen may have changed it meanwhile.
        super.onResume();
        // Show the favorites view when the fragment is resumed
        getActivity().findViewById(R.id.business_listings_favorites).setVisibility(View.VISIBLE);

        // Reset the image by creating a new Drawable
        favoriteButton.setImageDrawable(ContextCompat.getDrawable(Objects.requireNonNull(getContext()), R.drawable.ic_discover_favorite_dark));
    }
}
