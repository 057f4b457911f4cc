/*
 * Handles a next-page timeline response by stopping the swipe spinner and appending the page. A
 * 401 error refreshes the session token and retries through TimelineMoreRetrySubscriber; other
 * errors show a generic toast.
 */
package com.garnolio.main.fragments;

import android.widget.Toast;

import com.garnolio.main.R;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.model2.PostFlag;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.PostListResponse;
import rx.Subscriber;


class TimelineMoreSubscriber extends Subscriber<PostListResponse> {
    final TimelineFragment fragment;
    final PostFlag flag;

    TimelineMoreSubscriber(TimelineFragment fragment, PostFlag flag) {
        super();
        this.fragment = fragment;
        this.flag = flag;
    }

    @Override
    public void onNext(PostListResponse result) {

        fragment.swipeRefresh.setRefreshing(false);
        fragment.appendPosts(result);

    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        if (fragment.getActivity() == null) {
            return;
        }
        // canLoadMore stays false on failure, so scrolling requests no further page until a
        // response with posts reopens paging.
        int responseCode = ApiErrorHandler.handelErrorCodes(e, fragment.getActivity(), false, false, false, false);
        if (responseCode == 401) {


            SessionManager.refreshToken2(new TimelineMoreRetrySubscriber(this), fragment.getActivity());

        } else {


            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.generic_error), Toast.LENGTH_SHORT).show();


        }
    }
}
