/*
 * Waits for a session token refresh. On success it reissues the badge refresh for the same dialog
 * and badge id, if the dialog is still attached. Completion and errors are ignored.
 */
package com.garnolio.main.identity;

import com.garnolio.main.model.LoginResponse;
import rx.Subscriber;


class RetryAfterAuthSubscriber extends Subscriber<LoginResponse> {
    final com.garnolio.main.identity.RefreshBadgeSubscriber outer;

    RetryAfterAuthSubscriber(RefreshBadgeSubscriber outer) {
        this.outer = outer;
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onNext(LoginResponse data) {
        if (outer.dialog.isAdded())
            outer.dialog.refreshBadge(outer.badgeId);
    }
}
