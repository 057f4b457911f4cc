/*
 * Reruns a failed comment edit when a login response arrives, reusing every argument saved in the
 * CommentEditCallback. Errors and completion are ignored.
 */
package com.garnolio.main.adapters;

import com.garnolio.main.model.LoginResponse;
import rx.Subscriber;


class RetrySubscriber extends Subscriber<LoginResponse> {
final CommentEditCallback callback;

RetrySubscriber(CommentEditCallback callback) {
        this.callback = callback;
        }

@Override
public void onCompleted() {

        }

@Override
public void onError(Throwable e) {

        }

@Override
public void onNext(LoginResponse response) {
        // The rerun goes through editComment3, so it gets a fresh callback.
        callback.adapter.editComment3(callback.position, callback.index, callback.type, callback.id, callback.comment, callback.editText, callback.textView);
        }
        }
