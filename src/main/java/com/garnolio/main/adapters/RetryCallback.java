/*
 * Waits for the token refresh started by DeletePostCallback on a 401, and when a login response
 * arrives, repeats deletePost2 for the same post.
 */
package com.garnolio.main.adapters;

import com.garnolio.main.model.LoginResponse;

import rx.Subscriber;

class RetryCallback extends Subscriber<LoginResponse> {

    final DeletePostCallback callback;

    RetryCallback(DeletePostCallback parent){
        this.callback = parent;
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onNext(LoginResponse result) {
        callback.adapter.deletePost2(callback.postId);

    }
}
