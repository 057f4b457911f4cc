/*
 * Repeats a failed listings request after the token refresh succeeds, using the arguments saved in
 * its ListingsObserver; a failed refresh is ignored.
 */
package com.garnolio.main.fragments;

import com.garnolio.main.model.LoginResponse;
import rx.Subscriber;


class ListingsRetryObserver extends Subscriber<LoginResponse> {

    final ListingsObserver listingsObserver;

    ListingsRetryObserver(ListingsObserver listingsObserver) {
        this.listingsObserver = listingsObserver;
    }

    public void onCompleted() {
    }

    public void onError(Throwable e) {
    }
    /**
     * Reuses the same mode, page, category and lastId, so a retried scroll appends the same page.
     */
    public void onNext(LoginResponse response) {
        listingsObserver.fragment.loadListings(listingsObserver.mode, listingsObserver.page, listingsObserver.category, listingsObserver.lastId);
        //This let's us know the login was successful, so we can continue
    }
}
