/*
 * Shows one category of business listings, or the user's favorites, in a RecyclerView whose rows
 * come from lists held in this fragment. onResume starts the first request through loadListings or
 * loadFavorites. ListingsObserver and FavoritesObserver receive each response on the main thread
 * and pass it to populateListings or populateFavorites, which refill the lists and attach or
 * refresh the adapter. Scrolling to the end of a non-favorites list requests the next page, and
 * the hasMore flag keeps a second page request from starting before a response arrives.
 */
package com.garnolio.main.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnolio.main.R;
import com.garnolio.main.adapters.BusinessListingAdapter;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.application.iCommunity;
import com.garnolio.main.model2.AdItem;
import com.garnolio.main.model.BusinessListing2;
import com.garnolio.main.model.FavoritesResponse;
import com.garnolio.main.prefs.UserPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BusinessListingsFragment extends FabMenuFragment {



    private RecyclerView recyclerView2;
    private BusinessListingAdapter adapter3;
    List<AdItem> ads;
    /**
     * Layout counts read on each downward scroll to decide whether the end of the list is on
     * screen.
     */
    int childCount;
    int itemCount;
    int firstVisiblePosition;

    LinearLayoutManager layoutManager;
    RelativeLayout emptyLayout;
    ProgressBar progressBar;
    /**
     * Row lists that get one entry per listing from populateListings and populateFavorites;
     * imageUrls, titles, ids, categoryLabels, favorites and contactNumbers are passed to the
     * adapter.
     */
    ArrayList<String> imageSizes = new ArrayList<String>();
    ArrayList<String> categories = new ArrayList<String>();
    ArrayList<String> titles = new ArrayList<String>();
    ArrayList<String> descriptions = new ArrayList<String>();
    ArrayList<String> categoryLabels = new ArrayList<String>();
    ArrayList<Boolean> favorites = new ArrayList<Boolean>();
    ArrayList<String> contactNumbers = new ArrayList<String>();


    /**
     * Taken from the fragment arguments and sent with every listings request; when it equals the
     * community_fav_text string the fragment runs in favorites mode.
     */
    String category = "";
    /**
     * Copied from the latest response; another page is requested only if it contains "true".
     */
    String maxCapacity = "";
    TextView categoryView;

    ArrayList<String> imageUrls = new ArrayList<String>();

    /**
     * Set true by any response that has rows and set false when a page request starts, so
     * scrolling cannot start another request until a non-empty page arrives.
     */
    boolean hasMore = false;

    /**
     * Row ids in order; the last one is sent as lastId to fetch the next page.
     */
    ArrayList<String> ids = new ArrayList<String>();

    ArrayList<BusinessListing2> listings = new ArrayList<BusinessListing2>();

      HashMap<String, Object> analyticsParams = new HashMap<String, Object>();

    /**
     * Activity toolbar button whose icon onResume switches between the yellow and dark favorite
     * drawables.
     */
    ImageButton favoriteButton;

    /**
     * Called from onCreateView. It reads "pageTitle" and "category" from the arguments, so they
     * must be set. It also swaps the host activity's toolbar controls for a back button. The
     * progress bar starts visible and only the observers hide it.
     */
    private void setupViews(final View view){
        getActivity().findViewById(R.id.inbox_layout).setVisibility(View.GONE);
        getActivity().findViewById(R.id.profile_setting).setVisibility(View.GONE);
        View backImageButton = getActivity().findViewById(R.id.back);
        backImageButton.setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.menu).setVisibility(View.GONE);
        backImageButton.setOnClickListener(v -> {
            handleBackPress();
        });

        favoriteButton = (ImageButton) getActivity().findViewById(R.id.favorite);

        Bundle bundle = getArguments();

        TextView pageTitleHeader = (TextView) getActivity().findViewById(R.id.pageTitleHeader);
        pageTitleHeader.setText(bundle.getString("pageTitle"));

        category = bundle.getString("category");

        categoryView = (TextView) view.findViewById(R.id.businessCategory);
        categoryView.setText(category);

        emptyLayout = (RelativeLayout)view.findViewById(R.id.text_layout);

        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        layoutManager = new LinearLayoutManager(getActivity());

        recyclerView2 = (RecyclerView) view.findViewById(R.id.my_recycler_view);
        recyclerView2.setLayoutManager(layoutManager);



        // A page request needs all of these: a downward scroll, a category other than favorites,
        // hasMore set to true, and a logged-in user.
        recyclerView2.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);



                if (hasMore && iCommunity.getInstance().isLoggedIn()) {
                    // loadFavorites takes no page arguments, so scrolling in favorites mode
                    // requests nothing.
                    if (category.equals(getString(R.string.community_fav_text))) {


                    } else {
                        //check for scroll down
                        if (dy > 0) {

                            try {

                                childCount = layoutManager.getChildCount();
                                itemCount = layoutManager.getItemCount();
                                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

                                // The next page loads once the fields childCount plus
                                // firstVisiblePosition reach itemCount, e.g. 5 + 15 >= 20.
                                if ((childCount + firstVisiblePosition) >= itemCount) {

                                    //If true then load more
                                    if (maxCapacity.contains("true")) {
                                        // Cleared before the request so later scroll events wait
                                        // until the next non-empty page sets it again.
                                        hasMore = false;

                                        // Mode and page are both "scroll", and the last loaded id
                                        // marks where the next page starts. If ids is empty, get
                                        // throws, the catch below prints the exception, and
                                        // hasMore stays false.
                                        loadListings("scroll", "scroll", category, ids.get(ids.size() - 1));


                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }


            }
        });

    }

    /**
     * Clears the title, category, image size, image URL and id lists; onDetach and both "posts"
     * paths call it.
     */
    private void clearLists(){
        titles.clear();
        categories.clear();
        imageSizes.clear();
        imageUrls.clear();
        ids.clear();

    }

    /**
     * Requests one page for selectedCategory with the stored community id and token. selected and
     * lastId are sent as the page arguments, "0" and "0" for the first page. mode tells
     * populateListings whether to replace or append. ListingsObserver keeps all four values so it
     * can repeat the call after a token refresh.
     */
    final void loadListings(final String mode, final String selected, final String selectedCategory, final String lastId) {

        ApiClient.getBusinessListing().getList(UserPrefs.getCommunityId(), selectedCategory, UserPrefs.getAccessToken(), selected, lastId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new ListingsObserver(BusinessListingsFragment.this, mode, selectedCategory, selected, lastId));

    }

    /**
     * Fetches all favorites for the stored token. FavoritesObserver receives them on the main
     * thread and, after a token refresh, repeats this call with the same mode.
     */
    final void loadFavorites(final String mode){

        ApiClient.getBusinessListing().getFavorites(UserPrefs.getAccessToken())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new FavoritesObserver(BusinessListingsFragment.this, mode));


    }

    /**
     * A "posts" call clears the per-row lists; "scroll" mode appends the new page to them. Any
     * exception, such as a null list in the response, is printed and the rows stay as they were.
     */
    public void populateListings(FavoritesResponse favoritesResponse, String mode){

        // Also empties the favorites, contact and listing-object lists, which clearLists leaves
        // alone.
        if (mode.equals("posts")) {
            imageUrls.clear();
            titles.clear();
            ids.clear();
            categoryLabels.clear();
            favorites.clear();
            contactNumbers.clear();
            listings.clear();
        }

        try {


            if (mode.equals("posts")) {

                clearLists();
            }

            ArrayList <BusinessListing2> business_listings = favoritesResponse.business_listings;




            maxCapacity = favoritesResponse.maxCapacity;



            // An empty page leaves hasMore unchanged. After a scroll request it is still false, so
            // paging stops.
            if(business_listings.size() > 0){

                hasMore = true;
            }

            for(int i = 0; i < business_listings.size(); i++) {

                titles.add(business_listings.get(i).title);
                descriptions.add(business_listings.get(i).description);
                categories.add(business_listings.get(i).category);
                imageSizes.add(business_listings.get(i).img_size);
                ids.add(business_listings.get(i).id);


                // Uses the logo's 300 URL. If there is no logo, or its URL is empty, the listing's
                // general image 300 URL is used instead.
                if(business_listings.get(i).logoImages != null) {

                    if(!business_listings.get(i).logoImages.resized_300Url.equals("")){

                        imageUrls.add(business_listings.get(i).logoImages.resized_300Url);

                    } else {

                        imageUrls.add(business_listings.get(i).images.resized_300Url);

                    }

                } else {
                    imageUrls.add(business_listings.get(i).images.resized_300Url);
                }


                categoryLabels.add(business_listings.get(i).category);
                favorites.add(business_listings.get(i).favorite);

                // The three numbers are joined only when both extra numbers are present, for
                // example "111,222,333"; if either is null, only the first number is kept.
                if(business_listings.get(i).contact_number2 != null && business_listings.get(i).contact_number3 != null){
                    contactNumbers.add(business_listings.get(i).contact_number + "," + business_listings.get(i).contact_number2 + "," + business_listings.get(i).contact_number3);
                } else {
                    contactNumbers.add(business_listings.get(i).contact_number);
                }

            }


            listings.addAll(business_listings);
            if (mode.equals("posts")) {
                // Only a "posts" load builds a new adapter; a "scroll" load reuses the adapter
                // built for the first page.
                adapter3 = new BusinessListingAdapter(getActivity(), imageUrls, titles, ids, categoryLabels, category, favorites, contactNumbers, listings);
            }

            // Ads are added only when the response carries adsItems.
            if(favoritesResponse.adsItems != null){
                ads = AdItem.fromPostDTO(favoritesResponse.adsItems);
                adapter3.addAds(ads);
            }



            // Setting the new adapter shows the first page; for an appended page,
            // notifyDataSetChanged makes the existing adapter rebind its rows.
            if(mode.equals("posts")){
                recyclerView2.setAdapter(adapter3);
            } else {
                adapter3.notifyDataSetChanged();
            }


        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the rows from favoritesListings, marking every row as a favorite and keying it by
     * favoriteItemId. Unlike populateListings, it clears the main row lists whatever the mode, and
     * it uses the logo URL whenever a logo exists, even if that URL is empty.
     */
    public void populateFavorites(FavoritesResponse item, String mode){


        imageUrls.clear();
        titles.clear();
        ids.clear();
        categoryLabels.clear();
        favorites.clear();
        contactNumbers.clear();

        try {



            if (mode.equals("posts")) {

                clearLists();
            }

            ArrayList<BusinessListing2> businessListingDatas = item.favoritesListings;





            maxCapacity = item.maxCapacity;



            if(businessListingDatas.size() > 0){

                hasMore = true;
            }

            for(int i = 0; i < businessListingDatas.size(); i++) {

                titles.add(businessListingDatas.get(i).title);
                descriptions.add(businessListingDatas.get(i).description);
                categories.add(businessListingDatas.get(i).category);
                imageSizes.add(businessListingDatas.get(i).img_size);
                ids.add(businessListingDatas.get(i).favoriteItemId);

                if (businessListingDatas.get(i).logoImages != null) {

                    imageUrls.add(businessListingDatas.get(i).logoImages.resized_300Url);
                } else {
                    imageUrls.add(businessListingDatas.get(i).images.resized_300Url);
                }

                categoryLabels.add(businessListingDatas.get(i).category);

                if(businessListingDatas.get(i).contact_number2 != null && businessListingDatas.get(i).contact_number3 != null){
                    contactNumbers.add(businessListingDatas.get(i).contact_number + "," + businessListingDatas.get(i).contact_number2 + "," + businessListingDatas.get(i).contact_number3);
                } else {
                    contactNumbers.add(businessListingDatas.get(i).contact_number);
                }

                favorites.add(true);

            }



            if(mode.equals("posts")){
               adapter3 = new BusinessListingAdapter(getActivity(), imageUrls, titles, ids, categoryLabels, category, favorites, contactNumbers, item.business_listings);
                recyclerView2.setAdapter(adapter3);
            } else {
                adapter3.notifyDataSetChanged();
            }


        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

       // setupViews sets category during onCreateView, which runs before this callback, so the
       // event carries the opened category.
       analyticsParams.put("Discover Category Name", category);


        Analytics.trackEventWithProperties("DISCOVER", "Open Discover Category", analyticsParams, null, null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_business_listings, container, false);
        setupViews(rootView);
        return rootView;

    }

    @Override
    public void onDetach() {
        super.onDetach();

        clearLists();
    }

    @Override
    public void onResume() {
        super.onResume();

        if(category.equals(getString(R.string.community_fav_text))){
            favoriteButton.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(Objects.requireNonNull(getContext()), R.drawable.ic_discover_favorite_yellow));

        } else {
            favoriteButton.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(Objects.requireNonNull(getContext()), R.drawable.ic_discover_favorite_dark));
        }

        // Every resume reloads the first page in "posts" mode, but only while the fragment is
        // attached and the user is logged in; otherwise the progress bar stays visible.
        if(isAdded()) {
            if(iCommunity.getInstance().isLoggedIn()){

                if(category.equals(getString(R.string.community_fav_text))){
                    loadFavorites("posts");
                    categoryView.setVisibility(View.GONE);
                    favoriteButton.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(Objects.requireNonNull(getContext()), R.drawable.ic_discover_favorite_yellow));

                } else {
                    // Page "0" with lastId "0" requests the first page of this category.
                    loadListings("posts", "0", category, "0");
                }

            }
        }
    }

}
