/*
 * After a successful token refresh, reloads users on the screen using the unit id and number held
 * by the UnitUsersObserver that started the refresh. Refresh errors are ignored.
 */
package com.garnolio.main.activities;

import com.garnolio.main.model.LoginResponse;
import rx.Subscriber;


class RelogObserver extends Subscriber<LoginResponse> {
    private final UnitUsersObserver observer;


    RelogObserver(UnitUsersObserver observer) {

        super();
        this.observer = observer;

    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onNext(LoginResponse loginResponse) {
        observer.screen.loadUsers(observer.unitId, observer.unitNumber);
    }
}
