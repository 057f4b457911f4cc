/*
 * Re-runs BaseActivity.removePendingTenant once a token refresh succeeds, reusing the activity,
 * pending name, pending id and popup kept by the AddUserSubscriber that got the 401.
 */
package com.garnolio.main.activities;

import com.garnolio.main.model.LoginResponse;

import rx.Subscriber;

class AddUserRetrySubscriber extends Subscriber<LoginResponse> {
    private final AddUserSubscriber parent;

    AddUserRetrySubscriber(AddUserSubscriber parent) {
        this.parent = parent;
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onNext(LoginResponse loginResponse) {
        parent.baseActivity.removePendingTenant(parent.activity,parent.pendingName,parent.pendingId,parent.popup);
    }
}
