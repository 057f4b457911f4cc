/*
 * Receives one page of listings for BusinessListingsFragment and passes it to populateListings
 * with the stored mode. It keeps the category, page and last id of its request, so after a 401
 * error triggers a token refresh, ListingsRetryObserver can repeat the same request.
 */
package com.garnolio.main.fragments;

import android.view.View;

import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.FavoritesResponse;
import rx.Subscriber;


class ListingsObserver extends Subscriber<FavoritesResponse> {

    final BusinessListingsFragment fragment;
    final String mode;
    final String category;
    final String page;
    final String lastId;

    ListingsObserver(BusinessListingsFragment fragment, String mode, String category, String page, String lastId) {
        this.fragment = fragment;
        this.mode = mode;
        this.category = category;
        this.page = page;
        this.lastId = lastId;
    }

    public void onCompleted() {

    }

    public void onError(Throwable t) {



        fragment.progressBar.setVisibility(View.GONE);

        if(fragment.getActivity() == null){
            return;
        }

        ApiErrorHandler.handelErrorCodes(t, fragment.getActivity(), false, false, false, false);

       int errorCode = ApiErrorHandler.handelErrorCodes(t, fragment.getActivity(), false, false, false, false);
        // Only a 401 leads to a token refresh; any other error ends with the progress bar hidden
        // and nothing reloaded.
        if (errorCode == 401) {

            SessionManager.refreshToken2(new ListingsRetryObserver(this), fragment.getActivity());


        }



    }

    public void onNext(FavoritesResponse favoritesResponse) {

        fragment.populateListings(favoritesResponse, mode);

        fragment.progressBar.setVisibility(View.GONE);
    }
}
