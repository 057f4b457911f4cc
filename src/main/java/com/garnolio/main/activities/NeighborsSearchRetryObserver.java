/*
 * After a successful token refresh, logs an analytics event and reruns the failed search with its
 * stored member type, page and query. A failed refresh does nothing, so no further attempt
 * follows.
 */
package com.garnolio.main.activities;

import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.model.LoginResponse;
import rx.Subscriber;


class NeighborsSearchRetryObserver extends Subscriber<LoginResponse> {
  final NeighborsSearchObserver searchObserver;

  NeighborsSearchRetryObserver(NeighborsSearchObserver searchObserver)
  {
    this.searchObserver = searchObserver;
  }

  @Override public void onCompleted() {
  }

  @Override public void onError(Throwable e) {
  }

  @Override public void onNext(LoginResponse response) {
    Analytics.logFirebaseEvent(searchObserver.screen.getApplicationContext(), "Neighbors",
        "Neighbors Search succeeded");

    searchObserver.screen.searchMembers(
        searchObserver.memberType, searchObserver.page, searchObserver.query);
  }
}
