/*
 * Once a token refresh succeeds, reopens the options for the same comment. It passes the click
 * listener's saved index, position, id, type, edit states and adapter back to
 * BaseActivity.showCommentOptions, reached through two parent references.
 */
package com.garnolio.main.activities;

import com.garnolio.main.model.LoginResponse;

import rx.Subscriber;

class DeleteCommentRetrySubscriber extends Subscriber<LoginResponse> {
    private final DeleteCommentSubscriber parent;

    DeleteCommentRetrySubscriber(DeleteCommentSubscriber parent) {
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
        BaseActivity baseNavigationActivity= parent.parent.baseActivity;
        baseNavigationActivity.showCommentOptions(parent.parent.index,parent.parent.position,parent.parent.id,parent.parent.type,parent.parent.editStates,parent.parent.adapter);
    }
}
