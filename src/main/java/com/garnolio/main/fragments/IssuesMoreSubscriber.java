/*
 * Handles the response to a next-page issues request by passing the page to showIssues, which adds
 * it to the list. On an error with code 401 it asks SessionManager to refresh the token and
 * retries through IssuesMoreRetrySubscriber; other errors show a generic toast.
 */
package com.garnolio.main.fragments;

import android.view.View;
import android.widget.Toast;

import com.garnolio.main.R;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.IssuesResponse;
import rx.Subscriber;


class IssuesMoreSubscriber extends Subscriber<IssuesResponse> {
    final IssuesFragment fragment;
    final String flag;
    final String date;

    IssuesMoreSubscriber(IssuesFragment fragment, String flag, String date) {
        super();
        this.fragment = fragment;
        this.flag = flag;
        this.date = date;
    }

    @Override
    public void onNext(IssuesResponse posts) {
        fragment.showIssues(posts);
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        // canLoadMore is not reset here, so after a failure scrolling asks for no further page
        // until a later response with posts.
        fragment.progressBar.setVisibility(View.GONE);
        ApiErrorHandler.handelErrorCodes(e, fragment.getActivity(), false, false, false, false);
        // The returned code picks the branch: 401 refreshes the session, and any other value is
        // treated as a plain failure.
        int responseCode = ApiErrorHandler.handelErrorCodes(e, fragment.getActivity(), false, false, false, false);
        if (responseCode == 401) {


            SessionManager.refreshToken2(new IssuesMoreRetrySubscriber(this), fragment.getActivity());

        } else {


            // The toast needs the fragment's context, so it is shown only while the fragment is
            // added.
            if (fragment.isAdded()) {
                Toast.makeText(fragment.getActivity(), fragment.getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
            }
            fragment.progressBar.setVisibility(View.GONE);


        }

    }
}
