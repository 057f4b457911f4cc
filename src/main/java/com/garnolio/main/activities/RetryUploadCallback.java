/*
 * Finishes the 401 retry for picture uploads: when the session refresh emits a login response, it
 * calls uploadProfilePicture again with the screen and part kept by PictureUploadCallback.
 */
package com.garnolio.main.activities;

import com.garnolio.main.model.LoginResponse;

import rx.Subscriber;

class RetryUploadCallback extends Subscriber<LoginResponse> {

    final PictureUploadCallback callback;

    RetryUploadCallback(PictureUploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onNext(LoginResponse loginResponse) {
        callback.screen.uploadProfilePicture(callback.part);
    }
}
