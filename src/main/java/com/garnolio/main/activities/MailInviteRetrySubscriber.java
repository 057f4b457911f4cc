/*
 * Once a token refresh succeeds, calls BaseActivity.inviteHouseholdMember with the progress bar,
 * activity and popup kept by the InviteMailSubscriber that got the 401.
 */
package com.garnolio.main.activities;

import com.garnolio.main.model.LoginResponse;

import rx.Subscriber;

class MailInviteRetrySubscriber extends Subscriber<LoginResponse> {
    private final InviteMailSubscriber parent;

    MailInviteRetrySubscriber(InviteMailSubscriber parent) {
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
        parent.baseActivity.inviteHouseholdMember(parent.progressBar, parent.activity, parent.popup);

    }
}
