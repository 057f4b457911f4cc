/*
 * Runs one app-version check against the configuration API and reports the result to an
 * UpdateResultListener. The request starts in the constructor, so creating an instance is what
 * triggers it. The network call runs on the IO scheduler and its callbacks arrive on the Android
 * main thread. A response goes to onUpdateResult; an error is logged and reported as onError.
 */
package com.garnolio.main.update;

import android.content.Context;

import com.garnolio.main.api.ApiClient;
import com.garnolio.main.logging.AppLogger;
import com.garnolio.main.model.AppVersionResponse;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

class UpdateChecker {

    private UpdateResultListener listener;

    UpdateChecker(Context appContext, String userAccessToken, UpdateResultListener listener) {
        this.listener = listener;
        requestUpdateCheck(userAccessToken);
    }

    private void requestUpdateCheck(String userAccessToken) {
        ApiClient.getAppConfigurations().checkForUpdate(userAccessToken
        ).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<AppVersionResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLogger.debug(e.toString());
                        listener.onError();
                    }

                    @Override
                    public void onNext(AppVersionResponse result) {
                        listener.onUpdateResult(result);
                    }
                });
    }
}
