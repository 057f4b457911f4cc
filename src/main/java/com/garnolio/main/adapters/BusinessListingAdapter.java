/*
 * Shows a RecyclerView whose row 0 is an ad banner and whose other rows are business listings
 * taken from parallel lists that share one index per listing. Binding a listing row wires three
 * taps: open the details screen, show a call dialog, and toggle the favourite. A favourite toggle
 * sends a request on the io scheduler, and FavoriteCallback handles the reply on the main thread.
 * It updates favoriteFlags, and in the favourites category also drops the entry from the parallel
 * lists, then redraws everything. A 401 reply triggers a token refresh whose success repeats
 * setFavorite, and every click handler and the ad binding write into the one shared
 * analyticsParams map.
 */
package com.garnolio.main.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garnolio.main.R;
import com.garnolio.main.activities.BusinessListingDetails;
import com.garnolio.main.adapters.holders.ListingViewHolder;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.helpers.ImageUtils;
import com.garnolio.main.helpers.PostHelper;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.helpers.UiHelper;
import com.garnolio.main.ui.dialog.DialogHelper;
import com.garnolio.main.api.ApiClient;
import com.garnolio.main.model.ApiResponse;
import com.garnolio.main.model.BusinessListing2;
import com.garnolio.main.model.LoginResponse;
import com.garnolio.main.model2.AdItem;
import com.garnolio.main.model2.FavoriteRequest;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.prefs.UserPrefs;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class BusinessListingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Parallel lists: entry i of each describes the listing shown at adapter position i + 1.
     * postIds sets the row count, so the other lists must be at least as long.
     */
    final List<String> imageUrls, subCategories, postIds, names;
    final List<Boolean> favoriteFlags;
    /**
     * Compared with the community_fav_text string to switch to favourites mode. In that mode the
     * badges are fixed and unfavourited entries are removed.
     */
    final String categoryName;
    Context context;
    private final List<String> phoneNumbers;
    private final ArrayList<BusinessListing2> businesses;
    /**
     * Null until addAds is first called; only the first ad is ever shown.
     */
    private List<AdItem> ads;
    /**
     * One mutable map shared by all events. Listing events overwrite its two Discover keys, and ad
     * events clear it first, so it holds only the keys of the latest event.
     */
    HashMap<String, Object> analyticsParams = new HashMap<>();

    public BusinessListingAdapter(Context context, ArrayList<String> imageUrls, ArrayList<String> subCategories, ArrayList<String> postIds, ArrayList<String> names, String categoryName, ArrayList<Boolean> favoriteFlags, ArrayList<String> phoneNumbers, ArrayList<BusinessListing2> businesses) {
        this.subCategories = subCategories;
        this.imageUrls = imageUrls;
        this.context = context;
        this.postIds = postIds;
        this.names = names;
        this.categoryName = categoryName;
        this.favoriteFlags = favoriteFlags;
        this.phoneNumbers = phoneNumbers;
        this.businesses = businesses;
    }

    @Override
    public int getItemCount() {
        // One extra row for the ad. For example, 5 post ids give 6 rows; a null postIds gives 0
        // rows, not even the ad row.
        return postIds == null ? 0 : postIds.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The first row shows the ad
        if (position == 0) return 1;
        // Every other position gets the default type 0, which onCreateViewHolder maps to the
        // listing layout.
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View view;
        if (viewType == 1) {
            view = LayoutInflater.from(context).inflate(R.layout.ads_item, parent, false);
            viewHolder = new AdViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.business_listings_item, parent, false);
            viewHolder = new ListingViewHolder(view);
        }

        return viewHolder;
    }

    /**
     * Appends to the list and creates it lazily; the argument must not be null, or addAll throws.
     * It does not notify the adapter, so the ad row shows the new ad only when it is next bound.
     */
    public void addAds(List<AdItem> ads) {
        if (this.ads == null) {
            this.ads = new ArrayList<>();
        }

        this.ads.addAll(ads);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AdViewHolder) {
            ((AdViewHolder) holder).bindAd();
        } else {
            ListingViewHolder viewHolder = (ListingViewHolder) holder;
            // getItemCount() - postIds.size() is always 1 (the ad row), so index = position - 1.
            // For example, with 3 ids, position 2 reads index 1.
            int index = position - (this.getItemCount() - postIds.size());
            // Any failure while binding, such as a parallel list shorter than postIds or a null
            // flag, is printed. The row then keeps whatever was set before the failure.
            try {
                viewHolder.title.setText(subCategories.get(index));
                viewHolder.description.setText(names.get(index));

                // Only URLs longer than one character are loaded. Otherwise the picture is
                // hidden.
                if (imageUrls.get(index).length() > 1) {
                    viewHolder.picture.setVisibility(View.VISIBLE);
                    PostHelper.loadImage(context, viewHolder.picture, imageUrls.get(index));
                } else {
                    viewHolder.picture.setVisibility(View.GONE);
                }

                // Listeners capture the index at bind time. The full notifyDataSetChanged after a
                // removal rebinds every row, so the captured indexes match the shrunk lists again.
                viewHolder.contentItem.setOnClickListener(view -> openBusinessDetails(index));

                if (favoriteFlags.get(index)) {
                    viewHolder.favoriteIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_discover_favorite_added));
                    viewHolder.favoriteText.setText(context.getString(R.string.business_favorite_remove));
                } else {
                    viewHolder.favoriteIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_discover_favorite));
                    viewHolder.favoriteText.setText(context.getString(R.string.business_favorite));
                }

                // In the favourites category every row shows the featured badge and hides the
                // others, and businesses is not read. Elsewhere each badge follows its listing's
                // flag, and an offer counts only when deal.status is "1".
                if (!categoryName.equals(context.getString(R.string.community_fav_text))) {
                    if (businesses.get(index).featured_flag != null && businesses.get(index).featured_flag.booleanValue())
                        viewHolder.featuredIcon.setVisibility(View.VISIBLE);
                    else
                        viewHolder.featuredIcon.setVisibility(View.GONE);

                    if (businesses.get(index).new_flag != null && businesses.get(index).new_flag.booleanValue())
                        viewHolder.newItemsIcon.setVisibility(View.VISIBLE);
                    else
                        viewHolder.newItemsIcon.setVisibility(View.GONE);

                    if (businesses.get(index).deal != null && businesses.get(index).deal.status.equals("1"))
                        viewHolder.offersIcon.setVisibility(View.VISIBLE);
                    else
                        viewHolder.offersIcon.setVisibility(View.GONE);
                } else {
                    viewHolder.featuredIcon.setVisibility(View.VISIBLE);
                    viewHolder.newItemsIcon.setVisibility(View.GONE);
                    viewHolder.offersIcon.setVisibility(View.GONE);
                }

                // The favourite state is read when the tap happens, not at bind time, so the tap
                // sends "remove" or "add" to match the current flag.
                viewHolder.favoriteIcon.setOnClickListener(view -> {
                    analyticsParams.put("Discover Category Name", categoryName);
                    analyticsParams.put("Discover Sub-category Name", subCategories.get(index));
                    if (favoriteFlags.get(index)) {
                        setFavorite("remove", index);
                        Analytics.trackEventWithProperties("DISCOVER", "Remove A Discover Outlet", analyticsParams, null, null, null);
                    } else {
                        setFavorite("add", index);
                        Analytics.trackEventWithProperties("DISCOVER", "Favorite A Discover Outlet", analyticsParams, null, null, null);
                    }
                });

                viewHolder.phoneIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        analyticsParams.put("Discover Category Name", categoryName);
                        analyticsParams.put("Discover Sub-category Name", subCategories.get(index));
                        Analytics.trackEventWithProperties("DISCOVER", "Call A Discover Outlet", analyticsParams, null, null, null);
                        DialogHelper.showCallDialog(context, phoneNumbers.get(index));
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the post id at the given list index (not the adapter position) with "add" or "remove".
     * The callback keeps both values so a retry after a token refresh can resend the same request.
     */
    final void setFavorite(String flag, int position) {
        Analytics.logFirebaseEvent(context, "Discover", "Discover Favorite");
        FavoriteRequest favoriteRequest = new FavoriteRequest();
        favoriteRequest.setId(postIds.get(position));
        favoriteRequest.setFlag(flag);
        ApiClient.getBusinessListing()
                .addFavorites(favoriteRequest, UserPrefs.getAccessToken())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new FavoriteCallback(this, flag, position));
    }

    private void openBusinessDetails(int position) {
        try {
            analyticsParams.put("Discover Category Name", categoryName);
            analyticsParams.put("Discover Sub-category Name", subCategories.get(position));
            Analytics.trackEventWithProperties("DISCOVER", "Open Discover Store", analyticsParams, null, null, null);

            Intent businessIntent = new Intent(context, BusinessListingDetails.class);
            // Needed because context may not be an Activity, and starting an activity from a
            // non-activity context requires a new task.
            businessIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            businessIntent.putExtra("post_id", postIds.get(position));
            businessIntent.putExtra("type", "business_listing");
            businessIntent.putExtra("flag", "false");
            businessIntent.putExtra("categoryName", categoryName);
            context.startActivity(businessIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Holds the adapter, the flag and the list index of one favourite request, so the reply can
     * update that entry or be retried.
     */
    class FavoriteCallback extends Subscriber<ApiResponse> {
        final BusinessListingAdapter adapter;
        final String flag;
        final int position;

        FavoriteCallback(BusinessListingAdapter adapter, String flag, int position) {
            super();

            this.adapter = adapter;
            this.flag = flag;
            this.position = position;
        }

        @Override
        public void onCompleted() {
            /* NO-OP */
        }

        @Override
        public void onError(Throwable error) {
            Analytics.logFirebaseEvent(this.adapter.context, "Discover", "Discover Favorite failed");
            // Only a 401 status leads to a retry; for other codes, the handling is whatever
            // handelErrorCodes does.
            int statusCode = ApiErrorHandler.handelErrorCodes(error, adapter.context, false, false, false, false);
            if (statusCode == 401) {
                // On a successful refresh, FavoriteRetryCallback calls setFavorite again; a failed
                // refresh is ignored.
                SessionManager.refreshToken2(new FavoriteRetryCallback(this), adapter.context);
            }
        }

        @Override
        public void onNext(ApiResponse apiResponse) {
            // Only a "success" message changes anything. The action is read from the response's
            // apiAction, not from the request flag, and a null action returns without redrawing.
            if (apiResponse.message.equals("success")) {
                if (apiResponse.apiAction == null) return;
                if (apiResponse.apiAction.equals("add")) {
                    adapter.analyticsParams.put("Discover Category Name", adapter.categoryName);
                    adapter.analyticsParams.put("Discover Sub-category Name", adapter.names.get(position));
                    adapter.favoriteFlags.set(position, true);
                } else {
                    adapter.favoriteFlags.set(position, false);

                    // In the favourites category an unfavourited entry leaves the list. postIds,
                    // names, imageUrls, subCategories, favoriteFlags and phoneNumbers are shrunk at
                    // the same index so they stay aligned.
                    if (adapter.categoryName.equals(adapter.context.getString(R.string.community_fav_text))) {
                        adapter.postIds.remove(position);
                        adapter.names.remove(position);
                        adapter.imageUrls.remove(position);
                        adapter.subCategories.remove(position);
                        adapter.favoriteFlags.remove(position);
                        adapter.phoneNumbers.remove(position);
                    }
                }

                // A full redraw, which also renumbers every row after a removal.
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * Retries the stored request once the token refresh emits a login response. Refresh errors
         * are dropped, so the favourite simply stays unchanged.
         */
        class FavoriteRetryCallback extends Subscriber<LoginResponse> {
            final FavoriteCallback callback;

            FavoriteRetryCallback(FavoriteCallback callback) {
                super();

                this.callback = callback;
            }

            @Override
            public void onCompleted() { /* NO-OP */ }

            @Override
            public void onError(Throwable error) { /* NO-OP */ }

            @Override
            public void onNext(LoginResponse response) {
                Analytics.logFirebaseEvent(this.callback.adapter.context, "Discover", "Discover Favorite succeeded");
                callback.adapter.setFavorite(callback.flag, callback.position);
            }
        }
    }

    /**
     * Inner class, so it reads the adapter's ads and context directly and shows only the first ad.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {
        ImageView adImageView;

        AdViewHolder(View itemView) {
            super(itemView);
            adImageView = (ImageView) itemView.findViewById(R.id.adsImageView);
        }

        void bindAd() {
            try {
                // Hidden when no ads were added or the first ad or its image is null. An empty ads
                // list makes get(0) throw, and the catch below then hides the image too.
                if (ads == null || ads.get(0) == null || ads.get(0).getImage() == null) {
                    adImageView.setVisibility(View.GONE);
                } else {
                    adImageView.setVisibility(View.VISIBLE);
                    PostHelper.loadImage(context, adImageView, ads.get(0).getImage());
                    ImageUtils.resetImageView(adImageView);

                    adImageView.setOnClickListener(view -> {
                        if (ads.get(0).getWebSite() == null)
                            Toast.makeText(context, R.string.generic_error, Toast.LENGTH_LONG).show();

                        String website = ads.get(0).getWebSite();
                        UiHelper.openUrl(context, website);

                        // Cleared so the listing keys left from earlier events are not sent with
                        // the ad click.
                        analyticsParams.clear();
                        analyticsParams.put("Ad URL", ads.get(0).getWebSite());
                        analyticsParams.put("Ad Name", ads.get(0).getName());
                        analyticsParams.put("Ad Client Name", ads.get(0).getClientName());
                        Analytics.trackEventWithProperties("SOCIAL", "Click Discover Business Listings Screen Ad", analyticsParams, null, null, null);
                    });

                    // Logged on every bind, so scrolling the ad row back into view logs another
                    // view event.
                    analyticsParams.clear();
                    analyticsParams.put("Ad URL", ads.get(0).getWebSite());
                    analyticsParams.put("Ad Name", ads.get(0).getName());
                    analyticsParams.put("Ad Client Name", ads.get(0).getClientName());
                    Analytics.trackEventWithProperties("DISCOVER", "View Discover Business Listings Screen Ad", analyticsParams, null, null, null);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                adImageView.setVisibility(View.GONE);
            }
        }
    }
}
