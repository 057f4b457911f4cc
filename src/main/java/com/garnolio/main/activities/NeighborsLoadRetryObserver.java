/*
 * After a token refresh succeeds, repeats the neighbor load with the context the first load used;
 * a failed refresh does nothing further.
 */
package com.garnolio.main.activities;

import com.garnolio.main.model.LoginResponse;
import rx.Subscriber;


class NeighborsLoadRetryObserver extends Subscriber<LoginResponse> {
  final NeighborsLoadObserver loadObserver;

  NeighborsLoadRetryObserver(NeighborsLoadObserver loadObserver)
  {
    this.loadObserver = loadObserver;

  }

  @Override public void onCompleted() {
  }

  @Override public void onError(Throwable e) {
  }

  @Override public void onNext(LoginResponse response) {
    loadObserver.screen.loadNeighbors(loadObserver.context);
  }
}
