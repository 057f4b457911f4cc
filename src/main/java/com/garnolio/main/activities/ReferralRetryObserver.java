/*
 * After a token refresh succeeds, reloads the referral with the id the failed request used; a
 * failed refresh ends there without another attempt.
 */
package com.garnolio.main.activities;

import com.garnolio.main.model.LoginResponse;
import rx.Subscriber;


class ReferralRetryObserver extends Subscriber<LoginResponse> {
  final ReferralDetailsObserver detailsObserver;

  ReferralRetryObserver(ReferralDetailsObserver detailsObserver)
  {
    this.detailsObserver = detailsObserver;
  }

  @Override public void onCompleted() {
  }

  @Override public void onError(Throwable e) {
  }

  @Override public void onNext(LoginResponse response) {
    detailsObserver.screen.loadReferral(detailsObserver.referralId);
  }
}
