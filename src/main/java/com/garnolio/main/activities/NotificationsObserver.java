/*
 * Receives the result of one notifications request for NotificationsScreen. On success or failure
 * it hides the progress bar and stops any swipe-refresh spinner. A result is passed on with its
 * loadMore flag. A 401 error starts a token refresh whose observer repeats the same request.
 */
package com.garnolio.main.activities;

import android.view.View;

import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.model.NotificationsResponse;
import com.garnolio.main.network.ApiErrorHandler;

import rx.Subscriber;

class NotificationsObserver extends Subscriber<NotificationsResponse> {

    final NotificationsScreen screen;
    /**
     * The offset and loadMore flag are kept so that TokenRefreshObserver can repeat the same page
     * request after a refresh.
     */
    final int offset;
    final boolean loadMore;

    NotificationsObserver(NotificationsScreen screen, int offset, boolean loadMore){
        this.screen = screen;
        this.offset = offset;
        this.loadMore = loadMore;
    }




    @Override
    public void onNext(NotificationsResponse notificationsResponse) {
        screen.progressBar.setVisibility(View.GONE);
        if (screen.swipeRefreshLayout.isRefreshing()) screen.swipeRefreshLayout.setRefreshing(false);
        // loadMore tells the screen whether to append to its lists or replace them.
        screen.onNotificationsLoaded(notificationsResponse, loadMore);

    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        screen.progressBar.setVisibility(View.GONE);
        if (screen.swipeRefreshLayout.isRefreshing()) screen.swipeRefreshLayout.setRefreshing(false);
        int code = ApiErrorHandler.handelErrorCodes(e, screen.getApplicationContext(),false,false,false,false);
        if(code==401){
            // After a successful refresh, TokenRefreshObserver calls loadNotifications with this
            // observer's offset and loadMore.
            SessionManager.refreshToken2(new TokenRefreshObserver(this),screen.getApplicationContext());
        }

    }


}
