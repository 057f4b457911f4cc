/*
 * Repeats a load-more request after a token refresh, with the filter, trigger and cursor of the
 * LoadMorePostsCallback it was given.
 */
package com.garnolio.main.fragments;

import com.garnolio.main.model.LoginResponse;
import rx.Subscriber;


class RetryLoadMoreCallback extends Subscriber<LoginResponse> {
    final LoadMorePostsCallback loadMoreCallback;

    RetryLoadMoreCallback(LoadMorePostsCallback loadMoreCallback) {
        this.loadMoreCallback = loadMoreCallback;
    }

    @Override
    public void onCompleted() {

    }

    /**
     * A failed refresh ends here, and the page request is not repeated.
     */
    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onNext(LoginResponse loginResponse) {
        loadMoreCallback.fragment.fetchMorePosts(loadMoreCallback.filter, loadMoreCallback.trigger, loadMoreCallback.cursor);
    }
}
