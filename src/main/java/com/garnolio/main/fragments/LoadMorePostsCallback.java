/*
 * Handles the answer to one load-more request for IssuesFragment3. A response is appended to the
 * list, a 401 refreshes the token and repeats the same request, and any other error shows a toast.
 * The filter, trigger and cursor are kept so the repeat can use the same arguments.
 */
package com.garnolio.main.fragments;

import android.view.View;
import android.widget.Toast;

import com.garnolio.main.R;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.PostsResponse;
import rx.Subscriber;


class LoadMorePostsCallback extends Subscriber<PostsResponse> {
    /**
     * Read by RetryLoadMoreCallback to send the identical request again.
     */
    final String filter;
    final String trigger;
    final String cursor;
    final IssuesFragment3 fragment;

    LoadMorePostsCallback(IssuesFragment3 fragment, String filter, String trigger, String cursor) {
        this.fragment   = fragment;
        this.filter     = filter;
        this.trigger    = trigger;
        this.cursor     = cursor;
    }

    @Override
    public void onNext(PostsResponse response) {
        fragment.appendPosts(response);
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        // With no activity there is nothing to show a toast or error in, so the error is dropped.
        if (fragment.getActivity() == null) return;
        fragment.progressBar.setVisibility(View.GONE);
        ApiErrorHandler.handelErrorCodes(e, fragment.getActivity(), false, false, false, false);

        int errorCode = ApiErrorHandler.handelErrorCodes(e, fragment.getActivity(), false, false, false, false);

        // 401 refreshes the token and repeats the page request. Any other error leaves
        // canLoadMore false, so scrolling requests nothing more until a refresh response has
        // posts.
        if (errorCode == 401) {
            SessionManager.refreshToken2(new RetryLoadMoreCallback(this), fragment.getActivity());

        }
        else {
            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
            fragment.progressBar.setVisibility(View.GONE);
        }
    }
}
