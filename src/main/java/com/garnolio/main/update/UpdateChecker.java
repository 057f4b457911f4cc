package com.garnolio.main.update;

import android.content.Context;

import com.garnolio.main.api.ApiClient;
import com.garnolio.main.logging.AppLogger;
import com.garnolio.main.model.AppVersionResponse;

import l.i_2;

/**
 * Each instance sends one update request, started from the constructor. The result goes only to
 * the listener passed in here.
 */
class UpdateChecker {

    private UpdateResultListener listener;

    UpdateChecker(Context appContext, String userAccessToken, UpdateResultListener listener) {
        this.listener = listener;
        requestUpdateCheck(userAccessToken);
    }

    private void requestUpdateCheck(String userAccessToken) {
        ApiClient.getAppConfigurations().checkForUpdate(userAccessToken
        ).c(l.k.b.a.b())
                .k(l.q.a.b())
                .h(new i_2<AppVersionResponse>() {
                    // Completion is ignored, so a successful check is reported only through
                    // onNext.
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLogger.debug(e.toString());
                        // The listener gets no cause; the error is only logged.
                        listener.onError();
                    }

                    @Override
                    public void onNext(AppVersionResponse result) {
                        listener.onUpdateResult(result);
                    }
                });
    }
}
