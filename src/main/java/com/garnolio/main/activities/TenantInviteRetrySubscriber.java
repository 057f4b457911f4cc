/*
 * Once a token refresh succeeds, repeats the tenant invite by calling BaseActivity.addTenantMember
 * with the progress bar, activity and popup held by InviteTenantSubscriber.
 */
package com.garnolio.main.activities;

import com.garnolio.main.model.LoginResponse;

import rx.Subscriber;

class TenantInviteRetrySubscriber extends Subscriber<LoginResponse> {
    private final InviteTenantSubscriber parent;

    TenantInviteRetrySubscriber(InviteTenantSubscriber parent) {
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
        parent.baseActivity.addTenantMember(parent.progressBar, parent.activity, parent.popup);

    }
}
