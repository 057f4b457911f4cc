/*
 * Once a token refresh succeeds, sends the neighbor invite again via
 * BaseActivity.sendNeighborInvite, reusing the progress bar, activity and popup held by
 * InviteNeighborSubscriber.
 */
package com.garnolio.main.activities;

import com.garnolio.main.model.LoginResponse;

import rx.Subscriber;

class NeighborInviteRetrySubscriber extends Subscriber<LoginResponse> {
    private final InviteNeighborSubscriber parent;

    NeighborInviteRetrySubscriber(InviteNeighborSubscriber parent) {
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
        parent.baseActivity.sendNeighborInvite(parent.progressBar, parent.activity, parent.popup);
    }
}
