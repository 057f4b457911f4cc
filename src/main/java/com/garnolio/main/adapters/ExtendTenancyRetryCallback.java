/*
 * When SessionManager.refreshToken2 emits a LoginResponse, resends the extension with the parent
 * callback's end date, unit id and popup, so a success there closes that same popup; errors and
 * completion are ignored.
 */
package com.garnolio.main.adapters;

import com.garnolio.main.model.LoginResponse;
import rx.Subscriber;


class ExtendTenancyRetryCallback extends Subscriber<LoginResponse> {

    final ExtendTenancyCallback parent;

    ExtendTenancyRetryCallback(ExtendTenancyCallback parent) {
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
        this.parent.adapter.extendTenancy(parent.endDate, parent.unitId, parent.window);
    }

}
