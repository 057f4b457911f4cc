/*
 * Runs after a session refresh started by ProjectLoadSubscriber. A new token re-requests the same
 * project on the same screen, while a refresh error is ignored and the screen stays as the failed
 * load left it.
 */
package com.garnolio.main.activities;

import com.garnolio.main.model.LoginResponse;
import rx.Subscriber;


class ProjectRetrySubscriber extends Subscriber<LoginResponse> {

    final ProjectLoadSubscriber loadSubscriber;

    ProjectRetrySubscriber(ProjectLoadSubscriber loadSubscriber) {
        this.loadSubscriber = loadSubscriber;
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onNext(LoginResponse loginResponse) {
        loadSubscriber.screen.loadProject(loadSubscriber.projectId);
    }
}
