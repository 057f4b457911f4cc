/*
 * Receives one notifications page for NotificationsFragment. It hides the spinner and the refresh
 * indicator, then passes the response on with the append flag it was built with. On a 401 it asks
 * SessionManager.refreshToken2 for a new token, and RetrySubscriber then repeats the same request.
 * Other errors show a generic toast.
 */
package com.garnolio.main.fragments;

import android.view.View;
import android.widget.Toast;

import com.garnolio.main.R;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.NotificationsResponse;

import java.util.Objects;
import rx.Subscriber;


class NotificationsSubscriber extends Subscriber<NotificationsResponse> {

    final NotificationsFragment fragment;
    final int offset;
    /**
     * offset and append are kept so that a retry after a token refresh reproduces the original
     * request.
     */
    final boolean append;

    NotificationsSubscriber(NotificationsFragment fragment, int offset, boolean append) {
        super();
        this.fragment = fragment;
        this.offset = offset;
        this.append = append;
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        // Nothing is handled once the fragment has no activity, because the views and the toast
        // need one.
        if (fragment.getActivity() == null) return;
        fragment.progressBar.setVisibility(View.GONE);
        if (fragment.swipeRefresh.isRefreshing()) {
            fragment.swipeRefresh.setRefreshing(false);
        }
        ApiErrorHandler.handelErrorCodes(e, fragment.getActivity(), false, false, false, false);
        int errorCode = ApiErrorHandler.handelErrorCodes(e, fragment.getActivity(), false, false, false, false);
        if (errorCode == 401) {
            // RetrySubscriber reruns loadNotifications with this subscriber's offset and append
            // flag.
            SessionManager.refreshToken2(new RetrySubscriber(this), fragment.getActivity());

        } else {
            Toast.makeText(fragment.getActivity(), Objects.requireNonNull(fragment.getActivity()).getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
            fragment.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNext(NotificationsResponse notificationsResponse) {
        fragment.progressBar.setVisibility(View.GONE);
        if (fragment.swipeRefresh.isRefreshing()) {
            fragment.swipeRefresh.setRefreshing(false);
        }
        // With append false the list is replaced; with true the page is added to it.
        fragment.onNotificationsLoaded(notificationsResponse, append);
    }

}
