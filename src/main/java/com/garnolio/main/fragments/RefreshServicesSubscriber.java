/*
 * Receives the first-page replies requested by MyServicesFragment.fetchServices. A reply stops the
 * swipe and main spinners, goes to onServicesLoaded for a full rebuild, and shows the empty text
 * when it has no posts. An error stops both spinners and then either refreshes the session for a
 * 401, using a RetryRefreshServicesSubscriber that repeats the request, or shows a generic toast.
 */
package com.garnolio.main.fragments;

import android.view.View;
import android.widget.Toast;

import com.garnolio.main.R;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.PostsResponse;
import com.garnolio.main.helpers.SessionManager;
import rx.Subscriber;


class RefreshServicesSubscriber extends Subscriber<PostsResponse> {

    final MyServicesFragment fragment;
    final String mode,lastId,filter;

    RefreshServicesSubscriber(MyServicesFragment fragment, String filter, String mode, String lastId) {
        this.fragment=fragment;
        this.filter=filter;
        this.mode=mode;
        this.lastId=lastId;
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        if (fragment.getActivity()==null){
            return;
        }
            // Both spinners are stopped before the error is inspected, so they are also off while
            // a session refresh runs.
            fragment.swipeRefresh.setRefreshing(false);
            fragment.progressBar.setVisibility(View.GONE);

            ApiErrorHandler.handelErrorCodes(e, fragment.getActivity(), false, false, false, false);

            // On 401 refresh the session, then repeat the request
            if (ApiErrorHandler.handelErrorCodes(e, fragment.getActivity(), false, false, false, false) == 401) {
                SessionManager.refreshToken2(new RetryRefreshServicesSubscriber(this),fragment.getActivity());
            } else {
                Toast.makeText(fragment.getActivity(), fragment.getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
                fragment.progressBar.setVisibility(View.GONE);
            }
    }

    @Override
    public void onNext(PostsResponse postsResponse) {
        fragment.swipeRefresh.setRefreshing(false);
        fragment.onServicesLoaded(postsResponse);
        fragment.progressBar.setVisibility(View.GONE);
        // Only this path shows the empty text; refreshServices hid it before the request.
        if (postsResponse.posts.size()==0) {
            fragment.emptyView.setVisibility(View.VISIBLE);
        }
    }
}
