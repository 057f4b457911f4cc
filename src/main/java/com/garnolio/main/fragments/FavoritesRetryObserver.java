package com.garnolio.main.fragments;

import com.garnolio.main.model.LoginResponse;
import rx.Subscriber;


/**
 * Repeats loadFavorites in the same mode after a successful token refresh. A failed refresh is
 * dropped without notice.
 */
class FavoritesRetryObserver extends Subscriber<LoginResponse> {

    final FavoritesObserver favoritesObserver;

    FavoritesRetryObserver(FavoritesObserver favoritesObserver) {
        this.favoritesObserver = favoritesObserver;
    }

    public void onCompleted() {
    }

    public void onError(Throwable e) {
    }
    public void onNext(LoginResponse response) {
        favoritesObserver.fragment.loadFavorites(favoritesObserver.mode);
        //This let's us know the login was successful, so we can continue
    }
}
