/*
 * Handles the server's reply to a favorite add or remove request for one BusinessListingDetails
 * screen. On a "success" message it sets the screen's isFavorite from apiAction, swaps the icon
 * and shows a toast. On a 401 it asks SessionManager for a new token and, through RetryCallback,
 * calls updateFavorite again with the same flag. It reads and writes the activity's
 * package-private fields directly.
 */
package com.garnolio.main.activities;

import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.garnolio.main.R;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.ApiResponse;
import rx.Subscriber;


class FavoriteCallback extends Subscriber<ApiResponse> {
    final BusinessListingDetails listing ;
    /**
     * The flag is kept only so that a retry after a token refresh resends the same action.
     */
    final String flag;
    FavoriteCallback(BusinessListingDetails listing ,String flag) {
        this.listing = listing;
        this.flag = flag;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(final Throwable e) {
        Analytics.logFirebaseEvent(listing.getApplicationContext(), "Discover", "Discover Favorite failed");
        int statusCode = ApiErrorHandler.handelErrorCodes(e, listing.getApplicationContext(), false, false, false, false);
        if (statusCode == 401) {
            SessionManager.refreshToken2(new RetryCallback(this), listing.getApplicationContext());
        }
    }

    @Override
    public void onNext(final ApiResponse apiResponse) {
        // Only a "success" message changes anything. Any other message leaves the icon and
        // isFavorite as they were, with no toast.
        if (apiResponse.message.equals("success")) {
            // When apiAction is null, isFavorite keeps its earlier value, and the icon and toast
            // below follow that value.
            if (apiResponse.apiAction != null) {
                listing.isFavorite = apiResponse.apiAction.equals("add");
                }
                if (listing.isFavorite) {
                    // Refills the shared analytics map with the category and listing title.
                    listing.analyticsParams.clear();
                    listing.analyticsParams.put("Discover Category Name",listing.categoryName);
                    listing.analyticsParams.put("Discover Sub-category Name",listing.titleText.getText().toString());
                    listing.favoriteIcon.setImageDrawable(ContextCompat.getDrawable(listing.getApplicationContext(), R.drawable.ic_discover_favorite_added));
                    Toast.makeText(listing.getApplicationContext(), listing.getString(R.string.community_favorite_add_success), Toast.LENGTH_LONG).show();

                } else {
                    listing.favoriteIcon.setImageDrawable(ContextCompat.getDrawable(listing.getApplicationContext(), R.drawable.ic_discover_favorite));
                    Toast.makeText(listing.getApplicationContext(), listing.getString(R.string.community_favorite_remove_success), Toast.LENGTH_LONG).show();
                }
            }
        }

}
