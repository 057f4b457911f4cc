/*
 * Receives the result of a token refresh that ChequesCallback starts on a 401. When a new login
 * reply arrives, it reloads the cheques for the same fragment and unit. Refresh errors are
 * ignored.
 */
package com.garnolio.main.fragments;

import com.garnolio.main.model.LoginResponse;
import rx.Subscriber;


class RefreshCallback extends Subscriber<LoginResponse> {
    final ChequesCallback outer;

    RefreshCallback(ChequesCallback callback) {
        super();
        this.outer = callback;
    }


    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onNext(LoginResponse loginResponse) {
        outer.fragment.loadCheques(outer.unitId);
    }
}
