/*
 * Receives the favorites response for BusinessListingsFragment, fills its rows and hides the
 * progress bar, showing the empty layout when there are no favorites. On a 401 error it asks
 * SessionManager to refresh the token, and FavoritesRetryObserver then calls loadFavorites again
 * with the same mode.
 */
package com.garnolio.main.fragments;

import android.view.View;

import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.FavoritesResponse;
import rx.Subscriber;


class FavoritesObserver extends Subscriber<FavoritesResponse> {

    final BusinessListingsFragment fragment;
    final String mode;

    FavoritesObserver(BusinessListingsFragment fragment, String mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    public void onCompleted() {

    }

    /**
     * The progress bar is hidden before the detach check, so it goes away even when a detached
     * fragment ignores the error.
     */
    public void onError(Throwable t) {



        fragment.progressBar.setVisibility(View.GONE);

        if(fragment.getActivity() == null){
            return;
        }

        int status = ApiErrorHandler.handelErrorCodes(t, fragment.getActivity(), false, false, false, false);


        if (status == 401) {

            SessionManager.refreshToken2(new FavoritesRetryObserver(this), fragment.getActivity());
        }



    }

    public void onNext(FavoritesResponse favoritesResponse) {

        fragment.populateFavorites(favoritesResponse, mode);

        fragment.progressBar.setVisibility(View.GONE);

        if(favoritesResponse.favoritesListings.size() == 0){
            //Show no results error
            fragment.emptyLayout.setVisibility(View.VISIBLE);
        }
    }
}
