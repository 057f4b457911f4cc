/*
 * Handles a swipe-to-refresh timeline response. The spinner stops, and replacePosts clears the
 * adapter before binding, so the list holds only the fresh first page. A 401 error refreshes the
 * session token and retries through TimelineRefreshRetrySubscriber; other errors show a generic
 * toast.
 */
package com.garnolio.main.fragments;

import android.view.View;
import android.widget.Toast;

import com.garnolio.main.R;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.model2.PostFlag;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.PostListResponse;
import rx.Subscriber;


class TimelineRefreshSubscriber extends Subscriber<PostListResponse> {
    final TimelineFragment fragment;
    final PostFlag flag;

    TimelineRefreshSubscriber(TimelineFragment fragment, PostFlag flag) {
        super();
        this.fragment = fragment;
        this.flag = flag;
    }

    @Override
    public void onNext(PostListResponse result) {
        fragment.swipeRefresh.setRefreshing(false);
        fragment.replacePosts(result);

    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        // Returns without touching views once the fragment is detached.
        if (fragment.getActivity() == null)
            return;

        // Both spinners stop before the error is classified, on the 401 path as well.
        fragment.swipeRefresh.setRefreshing(false);
        fragment.progressBar.setVisibility(View.GONE);

        int responseCode = ApiErrorHandler.handelErrorCodes(e, fragment.getActivity(), false, false, false, false);
        if (responseCode == 401) {


            SessionManager.refreshToken2(new TimelineRefreshRetrySubscriber(this), fragment.getActivity());

        } else {


            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.generic_error), Toast.LENGTH_SHORT).show();


        }
    }
}
