/*
 * Retries the add-property request after a token refresh. When the refresh emits a login response,
 * it calls addProperty2 on the parent callback's screen with that callback's unit. Refresh errors
 * are ignored.
 */
package com.garnolio.main.activities;

import com.garnolio.main.model.LoginResponse;
import rx.Subscriber;


class RefreshCallback extends Subscriber<LoginResponse> {
    final AddPropertyCallback parent;

    RefreshCallback(AddPropertyCallback addPropertyCallback) {
        super();
        this.parent = addPropertyCallback;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onNext(LoginResponse response) {
        parent.owner.addProperty2(parent.unit);
    }
}
