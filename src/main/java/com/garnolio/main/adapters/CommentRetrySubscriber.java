/*
 * Resumes a comment edit after a token refresh. When the refresh emits a LoginResponse, it calls
 * updateComment again with every argument held by the wrapped CommentUpdateSubscriber; completion
 * and errors are ignored.
 */
package com.garnolio.main.adapters;

import com.garnolio.main.model.LoginResponse;
import rx.Subscriber;


class CommentRetrySubscriber extends Subscriber<LoginResponse> {

    final CommentUpdateSubscriber subscriber;

    CommentRetrySubscriber(CommentUpdateSubscriber subscriber1) {
        subscriber = subscriber1;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onNext(LoginResponse body) {
        subscriber.adapter.updateComment(subscriber.position, subscriber.index, subscriber.type, subscriber.id, subscriber.comment, subscriber.editText, subscriber.textView);
    }
}
