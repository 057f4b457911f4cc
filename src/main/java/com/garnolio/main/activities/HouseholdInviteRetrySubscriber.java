/*
 * Once a token refresh succeeds, sends the household invite again through
 * BaseActivity.inviteHouseholdMember, with the progress bar, activity and popup kept by
 * InviteHouseholdSubscriber.
 */
package com.garnolio.main.activities;

import com.garnolio.main.model.LoginResponse;

import rx.Subscriber;

class HouseholdInviteRetrySubscriber extends Subscriber<LoginResponse> {
    private final InviteHouseholdSubscriber parent;

    HouseholdInviteRetrySubscriber(InviteHouseholdSubscriber parent) {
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
