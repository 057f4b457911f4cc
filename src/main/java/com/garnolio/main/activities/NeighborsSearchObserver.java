/*
 * Receives member search results for NeighborsScreen and passes them to showMembers with the page
 * they were requested for. It keeps the type, page and query so NeighborsSearchRetryObserver can
 * repeat the identical search after a 401 refreshes the session. Other errors only hide the
 * spinner and log an analytics event.
 */
package com.garnolio.main.activities;

import android.view.View;

import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.MemberListResponse;
import rx.Subscriber;


class NeighborsSearchObserver extends Subscriber<MemberListResponse> {
  final NeighborsScreen screen;
  final String memberType;
  final String page;
  final String query;

  NeighborsSearchObserver(NeighborsScreen screen, String memberType, String page, String query) {
    this.screen = screen;
    this.memberType = memberType;
    this.page = page;
    this.query = query;
  }

  @Override public void onCompleted() {
  }

  @Override public void onError(Throwable e) {
    Analytics.logFirebaseEvent(screen.getApplicationContext(), "Neighbors",
        "Neighbors Search failed");

    screen.progressBar.setVisibility(View.GONE);

    // on 401 the session is refreshed and the search retried
    if (ApiErrorHandler.handelErrorCodes(
        e, screen.getApplicationContext(), false, false, false, false) == 401) {
      SessionManager.refreshToken2(new NeighborsSearchRetryObserver(this), screen.getApplicationContext());
    }

  }

  @Override public void onNext(MemberListResponse response) {

    // A response whose message is not "success" is dropped and the list stays as it was, but the
    // spinner is hidden either way.
    if (response.message.equals("success")) {

      screen.showMembers(response, page);
    }

    screen.progressBar.setVisibility(View.GONE);

  }
}
