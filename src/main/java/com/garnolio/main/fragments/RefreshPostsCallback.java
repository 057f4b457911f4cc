/*
 * Handles the answer to one first-page request for IssuesFragment3. A response stops the swipe
 * spinner, rebuilds the list through showPosts and shows the empty view when there are no posts. A
 * 401 refreshes the token and repeats the same request through RetryRefreshCallback, and any other
 * error shows a toast.
 */
package com.garnolio.main.fragments;

import android.view.View;
import android.widget.Toast;

import com.garnolio.main.R;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.PostsResponse;
import rx.Subscriber;


class RefreshPostsCallback extends Subscriber<PostsResponse> {
    /**
     * Kept so RetryRefreshCallback can send the identical request again.
     */
    final String filter;
    final String trigger;
    final String cursor;
    final IssuesFragment3 fragment;

    RefreshPostsCallback(IssuesFragment3 fragment, String filter, String trigger, String cursor) {
        this.fragment   = fragment;
        this.filter     = filter;
        this.trigger    = trigger;
        this.cursor     = cursor;
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        // With no activity there is nothing to show a toast or error in, so the error is dropped.
        if (fragment.getActivity() == null)
            return;

        fragment.progressBar.setVisibility(View.GONE);
        ApiErrorHandler.handelErrorCodes(e, fragment.getActivity(), false, false, false, false);

        int errorCode = ApiErrorHandler.handelErrorCodes(e, fragment.getActivity(), false, false, false, false);

        if (errorCode == 401) {
            SessionManager.refreshToken2(new RetryRefreshCallback(this), fragment.getActivity());
        }
        else {
            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
            fragment.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNext(PostsResponse response) {
        // The swipe spinner is stopped before showPosts, which can throw inside its own catch and
        // stop no spinner.
        fragment.refreshLayout.setRefreshing(false);

        fragment.showPosts(response);

        fragment.progressBar.setVisibility(View.GONE);

        // The empty view is shown only when the page has no posts, for example a response with 0
        // posts.
        if(response.posts.size() < 1) {
            fragment.emptyView.setVisibility(View.VISIBLE);
        }
    }
}
