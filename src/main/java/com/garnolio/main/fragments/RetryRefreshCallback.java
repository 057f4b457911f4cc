/*
 * Repeats a first-page request after a token refresh, with the filter, trigger and cursor of the
 * RefreshPostsCallback it was given.
 */
package com.garnolio.main.fragments;

import com.garnolio.main.model.LoginResponse;
import rx.Subscriber;


class RetryRefreshCallback extends Subscriber<LoginResponse> {
    final RefreshPostsCallback refreshCallback;

    RetryRefreshCallback(RefreshPostsCallback refreshCallback) {
        this.refreshCallback = refreshCallback;
    }

    @Override
    public void onCompleted() {

    }

    /**
     * A failed refresh ends here; the progress bar stays hidden and no request is sent again.
     */
    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onNext(LoginResponse loginResponse) {
        refreshCallback.fragment.fetchRefreshPosts(refreshCallback.filter, refreshCallback.trigger, refreshCallback.cursor);
    }
}
