/*
 * Delivers the result of MyReferralsDetailsScreen.loadReferral. A success binds the returned
 * referral item, and a 401 refreshes the session so ReferralRetryObserver can reload the same
 * referral id. Any other error shows a generic toast, and the spinner is hidden on every path.
 */
package com.garnolio.main.activities;

import android.view.View;
import android.widget.Toast;

import com.garnolio.main.R;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.ReferralResponse;
import rx.Subscriber;


class ReferralDetailsObserver extends Subscriber<ReferralResponse> {
  final MyReferralsDetailsScreen screen;
  /**
   * Kept so the retry can request the same referral.
   */
  final String referralId;

  ReferralDetailsObserver(MyReferralsDetailsScreen screen, String referralId)
  {
    this.screen = screen;
    this.referralId = referralId;
  }

  @Override public void onCompleted() {
  }

  @Override public void onError(Throwable e) {
    screen.progressBar.setVisibility(View.GONE);

    ApiErrorHandler.handelErrorCodes(
        e, screen.getApplicationContext(), false, false, false, false);
    // on 401 the session is refreshed and the request retried
    if (ApiErrorHandler.handelErrorCodes(
        e, screen.getApplicationContext(), false, false, false, false) == 401) {
      SessionManager.refreshToken2(new ReferralRetryObserver(this), screen.getApplicationContext());
    } else {
      screen.progressBar.setVisibility(View.GONE);
      Toast.makeText(screen.getApplicationContext(), screen.getString(R.string.generic_error),
          Toast.LENGTH_SHORT).show();
    }

  }

  /**
   * Runs on the main thread, since loadReferral observes on it, so binding views here is allowed.
   */
  @Override public void onNext(ReferralResponse response) {
    screen.progressBar.setVisibility(View.GONE);
    screen.bindReferral(response.referralItem);
  }
}
