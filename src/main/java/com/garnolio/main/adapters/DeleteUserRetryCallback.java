/*
 * Waits for the LoginResponse from SessionManager.refreshToken2 and then calls deleteUser again
 * with the parent callback's member id, user type and position; errors and completion are ignored.
 */
package com.garnolio.main.adapters;

import com.garnolio.main.model.LoginResponse;
import rx.Subscriber;


class DeleteUserRetryCallback extends Subscriber<LoginResponse> {

    final DeleteUserCallback parent;

    DeleteUserRetryCallback(DeleteUserCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onCompleted() {
        // Do nothing
    }

    @Override
    public void onError(Throwable e) {
        // Do nothing
    }

    @Override
    public void onNext(LoginResponse response) {
        this.parent.adapter.deleteUser(parent.memberId, parent.userType, parent.position);
    }

}
