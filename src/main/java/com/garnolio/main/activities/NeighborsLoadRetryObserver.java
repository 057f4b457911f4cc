package com.garnolio.main.activities;

import com.garnolio.main.model.LoginResponse;

import l.i_2;

/**
 * Reloads neighbors with the original context after a token refresh. A failed refresh is ignored.
 */
class NeighborsLoadRetryObserver extends i_2<LoginResponse> {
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
