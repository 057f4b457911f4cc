/*
 * Handles the first-page response for EventsFragment.loadEvents. On success it stops the swipe
 * spinner, passes the response to showEvents and hides the progress bar. On an error coded 401 it
 * refreshes the session with a SessionRetrySubscriber, which repeats loadEvents with this
 * subscriber's status and category. Any other error code shows a generic toast and stops both
 * indicators.
 */
package com.garnolio.main.fragments;

import android.view.View;
import android.widget.Toast;

import com.garnolio.main.R;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.model.EventListResponse;
import com.garnolio.main.network.ApiErrorHandler;
import rx.Subscriber;


class EventsLoadSubscriber extends Subscriber<EventListResponse> {

    final String status;
    final String category;
    final EventsFragment fragment;

    EventsLoadSubscriber(EventsFragment fragment, String status, String category) {

        this.fragment = fragment;
        this.status = status;
        this.category = category;
    }
    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {

        // With no activity there is no context for the toast or error handler, so nothing is
        // touched.
        if ( fragment.getActivity() == null) return;

        fragment.progressBar.setVisibility(View.GONE);
        ApiErrorHandler.handelErrorCodes(e,  fragment.getActivity(),false,false,false,false);
        int err = ApiErrorHandler.handelErrorCodes(e,  fragment.getActivity(),false,false,false,false);
        // On this path the swipe spinner keeps running until the retried load reaches onNext or
        // fails again.
        if (err == 401) {
            //refresh user sesssion
            SessionManager.refreshToken2(new SessionRetrySubscriber(this), fragment.getActivity());
        } else {
            Toast.makeText( fragment.getActivity(), fragment.getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
            fragment.progressBar.setVisibility(View.GONE);
            fragment.swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onNext(EventListResponse eventListResponse) {
        fragment.swipeRefresh.setRefreshing(false);
        fragment.showEvents(eventListResponse);
        fragment.progressBar.setVisibility(View.GONE);
    }
}
