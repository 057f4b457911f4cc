/*
 * Handles the response to a first-page issues request. A result stops the swipe spinner, clears
 * the adapter and binds the new page, so a reload replaces the list instead of extending it. On an
 * error with code 401 it refreshes the session token and repeats the request through
 * IssuesRefreshRetrySubscriber; other errors show a generic toast.
 */
package com.garnolio.main.fragments;

import android.view.View;
import android.widget.Toast;

import com.garnolio.main.R;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.IssuesResponse;
import rx.Subscriber;


class IssuesRefreshSubscriber extends Subscriber<IssuesResponse> {
    final IssuesFragment fragment;
    final String flag;
    final String date;

    IssuesRefreshSubscriber(IssuesFragment fragment, String flag, String date) {
        super();
        this.fragment = fragment;
        this.flag = flag;
        this.date = date;
    }

    @Override
    public void onNext(IssuesResponse response) {

        fragment.swipeRefresh.setRefreshing(false);

        // Cleared before bindIssues because bindIssues only adds to the adapter.
        fragment.adapter.clear();

        fragment.bindIssues(response);

        fragment.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {

        // A detached fragment has no activity, so this returns before touching views or building a
        // toast.
        if (fragment.getActivity() == null)
            return;

        fragment.swipeRefresh.setRefreshing(false);
        fragment.progressBar.setVisibility(View.GONE);

        ApiErrorHandler.handelErrorCodes(e, fragment.getActivity(), false, false, false, false);
        int responseCode = ApiErrorHandler.handelErrorCodes(e, fragment.getActivity(), false, false, false, false);
        // Only a 401 from the error handler leads to a token refresh and a retry with the same
        // flag and date.
        if (responseCode == 401) {


            SessionManager.refreshToken2(new IssuesRefreshRetrySubscriber(this), fragment.getActivity());

        } else {

            if (fragment.getActivity() != null && fragment.isAdded()) {
                Toast.makeText(fragment.getActivity(), fragment.getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
                fragment.progressBar.setVisibility(View.GONE);
            }


        }

    }
}
