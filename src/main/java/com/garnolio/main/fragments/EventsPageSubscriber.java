/*
 * Handles a scrolled page from EventsFragment.loadMoreEvents, passing it to appendEvents. On an
 * error coded 401 it refreshes the session with a PageSessionRetrySubscriber, which repeats
 * loadMoreEvents; any other error code shows a generic toast. hasMorePages was cleared before the
 * request, so after a failure scrolling requests nothing more until a later page or first load
 * succeeds.
 */
package com.garnolio.main.fragments;

import android.view.View;
import android.widget.Toast;

import com.garnolio.main.R;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.model.EventListResponse;
import com.garnolio.main.network.ApiErrorHandler;
import rx.Subscriber;


class EventsPageSubscriber extends Subscriber<EventListResponse> {

    final String status;
    final String category;
    final EventsFragment fragment;

    EventsPageSubscriber(EventsFragment fragment, String status, String category) {
        this.fragment = fragment;
        this.status = status;
        this.category = category;
    }
    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        // A detached fragment has no activity for the toast or error handler.
        if (!fragment.isAdded()) {
            return;
        }

        fragment.progressBar.setVisibility(View.GONE);
        ApiErrorHandler.handelErrorCodes(e,  fragment.getActivity(),false,false,false,false);
        int err = ApiErrorHandler.handelErrorCodes(e,  fragment.getActivity(),false,false,false,false);
        if (err == 401) {
            //refresh user sesssion
            SessionManager.refreshToken2(new PageSessionRetrySubscriber(this), fragment.getActivity());
        } else {
            Toast.makeText( fragment.getActivity(), fragment.getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
            fragment.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNext(EventListResponse eventListResponse) {
         fragment.appendEvents(eventListResponse);
    }
}
