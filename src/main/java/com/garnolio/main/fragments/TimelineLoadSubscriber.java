/*
 * Handles the first timeline load: a result stops both spinners and shows the posts. An error with
 * code 401 refreshes the session token and reloads through TimelineLoadRetrySubscriber; other
 * errors show a generic toast.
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


class TimelineLoadSubscriber extends Subscriber<PostListResponse> {
    final TimelineFragment fragment;
    final PostFlag flag;

    TimelineLoadSubscriber(TimelineFragment fragment, PostFlag flag) {
        super();
        this.fragment = fragment;
        this.flag = flag;
    }

    @Override
    public void onNext(PostListResponse result) {

        fragment.swipeRefresh.setRefreshing(false);

        fragment.progressBar.setVisibility(View.GONE);
        fragment.showPosts(result);
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        // No activity means the fragment is detached, so nothing is shown.
        if (fragment.getActivity() == null)
            return;

        // Hidden before the error code is checked, so a 401 retry runs without the progress bar.
        fragment.progressBar.setVisibility(View.GONE);

        int responseCode = ApiErrorHandler.handelErrorCodes(e, fragment.getActivity(), false, false, false, false);
        if (responseCode == 401) {


            SessionManager.refreshToken2(new TimelineLoadRetrySubscriber(this), fragment.getActivity());

        } else {


            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.generic_error), Toast.LENGTH_SHORT).show();


        }
    }
}
