/*
 * Shows the signed-in user's favorite business listings in a vertical list. onCreate builds the
 * header and list views, then loadFavorites requests the favorites with the stored access token on
 * an IO thread and delivers the result on the main thread to FavoritesSubscriber. A non-empty
 * response goes to populateFavorites, which refills a set of parallel lists with one entry per
 * listing at the same index and hands them to BusinessListingAdapter. A 401 error starts a token
 * refresh, and a successful refresh calls loadFavorites again with the same type.
 */
package com.garnolio.main.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnolio.main.R;
import com.garnolio.main.adapters.BusinessListingAdapter;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.BusinessListing2;
import com.garnolio.main.model.FavoritesResponse;
import com.garnolio.main.model.LoginResponse;
import com.garnolio.main.prefs.UserPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class BusinessListingFavoriteActivity extends BaseActivity {
    /**
     * Both fields hold this activity; initViews and the inner subscriber read them, and the
     * subscriber runs on the main thread after the request returns.
     */
    private final Context context = this;
    final Activity activity = this;

    private BusinessListingAdapter favoritesAdapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    private String pageTitle = "";
    private String category = "";
    /**
     * These lists are parallel: index i in each one describes the i-th listing of the last
     * response, and populateFavorites keeps them aligned by adding exactly one entry per listing
     * to every list.
     */
    private final ArrayList<String> imageUrls = new ArrayList<>();
    private final ArrayList<String> titles = new ArrayList<>();
    private final ArrayList<String> itemIds = new ArrayList<>();
    private final ArrayList<String> categoryTags = new ArrayList<>();
    private final ArrayList<Boolean> favoriteFlags = new ArrayList<>();
    private final ArrayList<String> phoneNumbers = new ArrayList<>();

    private final ArrayList<String> imageSizes = new ArrayList<>();
    private final ArrayList<String> categoryNames = new ArrayList<>();
    private final ArrayList<String> descriptions = new ArrayList<>();

    RelativeLayout textLayout;

    ProgressBar progressBar;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_listing_favorite);
        initViews();
        // The "posts" type is what makes populateFavorites create the adapter, so the first load
        // has to use it; other types only refresh an adapter that already exists.
        loadFavorites("posts");
    }

    final void loadFavorites(String type) {
        // The spinner is hidden again in both onNext and onError of the subscriber.
        progressBar.setVisibility(View.VISIBLE);

        // The subscriber touches views, so results are observed on the main thread while the
        // request itself runs on an IO scheduler.
        ApiClient.getBusinessListing()
                .getFavorites(UserPrefs.getAccessToken())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new FavoritesSubscriber(this, type));
    }


    private void initViews() {
        // Either extra may be absent, which leaves null; category is only passed on to the
        // adapter.
        pageTitle = getIntent().getStringExtra("pageTitle");
        category = getIntent().getStringExtra("category");

        this.setupPageHeader(pageTitle, false);

        // The shared header is reused: the profile, inbox and menu controls are hidden and the
        // favorites-specific header view is shown.
        findViewById(R.id.profile_setting).setVisibility(View.GONE);
        findViewById(R.id.inbox_layout).setVisibility(View.GONE);
        findViewById(R.id.menu).setVisibility(View.GONE);
        findViewById(R.id.business_listings_favorites).setVisibility(View.VISIBLE);

        View backArrow = findViewById(R.id.back);
        backArrow.setVisibility(View.VISIBLE);
        backArrow.setOnClickListener(view -> onBackPressed());


        // The header favorite button is made visible and given the ic_discover_favorite_yellow
        // drawable; no click listener is attached to it here.
        ImageButton favoriteIcon = (ImageButton) findViewById(R.id.favorite);
        favoriteIcon.setVisibility(View.VISIBLE);
        favoriteIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(Objects.requireNonNull(context), R.drawable.ic_discover_favorite_yellow));

        textLayout = (RelativeLayout) findViewById(R.id.text_layout);
        progressBar =(ProgressBar)findViewById(R.id.progressBar);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        recyclerView.setLayoutManager(layoutManager);

    }

    /**
     * Resets only five of the lists. For "posts", populateFavorites calls it after its own clears,
     * so categoryNames and imageSizes are emptied for that type too.
     */
    private void clearLists() {
        titles.clear();
        categoryNames.clear();
        imageSizes.clear();
        imageUrls.clear();
        itemIds.clear();
    }

    public void populateFavorites(FavoritesResponse response, String type){
        // These clears run for every type, so a refresh replaces the image, title, id, tag, flag
        // and phone entries rather than appending to them.
        imageUrls.clear();
        titles.clear();
        itemIds.clear();
        categoryTags.clear();
        favoriteFlags.clear();
        phoneNumbers.clear();
        try {
            if (type.equals("posts")) {
                clearLists();
            }
            // Any exception from here on is caught and printed at the end, leaving the lists only
            // partly filled. One example is a listing whose images is null when no logo URL is
            // used.
            List<BusinessListing2> businessListings = response.favoritesListings;

            int i = businessListings.size();

            for (i=0; i < businessListings.size() ; i++) {
                titles.add(businessListings.get(i).title);
                descriptions.add(businessListings.get(i).description);
                categoryNames.add(businessListings.get(i).category);
                imageSizes.add(businessListings.get(i).img_size);
                itemIds.add(businessListings.get(i).favoriteItemId);

                // prefer the logo image, fall back to the listing image
                if(businessListings.get(i).logoImages != null){
                    // A logo counts only if its resized_300Url is not the empty string. Otherwise,
                    // as with a null logoImages, the listing's images.resized_300Url is used.
                    if(!businessListings.get(i).logoImages.resized_300Url.equals("")){
                        imageUrls.add(businessListings.get(i).logoImages.resized_300Url);
                    }else{
                        imageUrls.add(businessListings.get(i).images.resized_300Url);
                    }
                }else {
                    imageUrls.add(businessListings.get(i).images.resized_300Url);
                }
                categoryTags.add(businessListings.get(i).category);



                // Numbers are joined only when both the second and third are non-null; for example
                // "111", "222" and "333" become "111,222,333". If either one is null, only the
                // first number is kept.
                if(businessListings.get(i).contact_number2 != null && businessListings.get(i).contact_number3 != null){
                    String phonetmp = businessListings.get(i).contact_number + "," + businessListings.get(i).contact_number2 + "," + businessListings.get(i).contact_number3;
                    phoneNumbers.add(phonetmp);
                }else {
                    phoneNumbers.add(businessListings.get(i).contact_number);
                }
                // Every shown item is a favorite, so its flag is always true.
                favoriteFlags.add(true);
            }
            // "posts" creates the adapter, any other type refreshes the existing one
            if (type.equals("posts")) {
                // The adapter is built from the activity's own list fields plus the category extra
                // and response.business_listings.
                favoritesAdapter = new BusinessListingAdapter(activity, imageUrls, titles,itemIds, categoryTags, category, favoriteFlags,phoneNumbers, response.business_listings);
                recyclerView.setAdapter(favoritesAdapter);
            } else {
                // If no "posts" load has created the adapter yet, favoritesAdapter is null here
                // and the resulting exception is caught below.
                favoritesAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the owning activity and the requested type so that a retry after re-authentication can
     * repeat the same loadFavorites call.
     */
    class FavoritesSubscriber extends Subscriber<FavoritesResponse> {
        final BusinessListingFavoriteActivity owner;
        final String type;

        FavoritesSubscriber(BusinessListingFavoriteActivity owner, String type) {
            this.owner = owner;
            this.type = type;
        }

        @Override
        public void onCompleted() {}

        @Override
        public void onError(Throwable error) {
            // The bar is hidden first so it does not stay visible, whichever way the error is
            // handled.
            progressBar.setVisibility(View.GONE);
            if (activity == null) return;
            int errorCode =
                    ApiErrorHandler.handelErrorCodes(
                            error, activity, false, false, false, false);

            // Only 401 is acted on here: the session helper is asked to refresh, and
            // ReauthSubscriber retries the load when it receives a login. Any other code gets no
            // further action in this method.
            switch (errorCode) {
                case 401:
                    SessionManager.refreshToken2(new ReauthSubscriber(this), activity);
                    break;
            }
        }

        @Override
        public void onNext(FavoritesResponse response) {
            progressBar.setVisibility(View.GONE);
            // A null or empty response shows text_layout and skips populateFavorites, so the
            // adapter and lists keep whatever they held before.
            if(response == null || response.favoritesListings.size() == 0) {
                textLayout.setVisibility(View.VISIBLE);
            }else {
                owner.populateFavorites(response, type);
            }
        }

        /**
         * A failed refresh is ignored, so no retry happens and the progress bar stays hidden from
         * the original error.
         */
        class ReauthSubscriber extends Subscriber<LoginResponse> {
            final FavoritesSubscriber owner;

            ReauthSubscriber(FavoritesSubscriber owner) {
                this.owner = owner;
            }

            @Override
            public void onCompleted() {}

            @Override
            public void onError(Throwable error) {}

            @Override
            public void onNext(LoginResponse loginResponse) {
                // Reaches the activity through the outer subscriber and reloads with the original
                // type. The new request reads the access token from UserPrefs again.
                owner.owner.loadFavorites(owner.type);
            }
        }
    }
}
