/*
 * Runs after SessionManager.refreshToken2 when a comment edit failed with 401. On a LoginResponse
 * it replays editComment2 with every argument saved in the original EditCommentSubscriber, so the
 * same comment index gets the same text. An error from the refresh is dropped with no message.
 */
package com.garnolio.main.adapters;

import com.garnolio.main.model.LoginResponse;

import rx.Subscriber;

class RetryEditCommentSubscriber extends Subscriber<LoginResponse> {
    final EditCommentSubscriber subscriber;
    RetryEditCommentSubscriber(EditCommentSubscriber subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onNext(LoginResponse loginResponse) {
        EditCommentSubscriber editCommentSubscriber = this.subscriber;
        // The replay sends the originally saved comment string, not the EditText's current
        // contents.
        editCommentSubscriber.adapter.editComment2(editCommentSubscriber.position, editCommentSubscriber.commentIndex, editCommentSubscriber.postType, editCommentSubscriber.referenceId, editCommentSubscriber.comment, editCommentSubscriber.commentEditText, editCommentSubscriber.commentView);
    }
}
