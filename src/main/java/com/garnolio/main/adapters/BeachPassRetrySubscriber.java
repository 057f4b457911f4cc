/*
 * Holds the delete subscriber only to reach its adapter and invite id for the resend.
 */
package com.garnolio.main.adapters;

import com.garnolio.main.model.LoginResponse;
import rx.Subscriber;


// Retries the beach pass removal once the session has been refreshed
class BeachPassRetrySubscriber extends Subscriber<LoginResponse> {


    final BeachPassDeleteSubscriber subscriber;

    BeachPassRetrySubscriber(BeachPassDeleteSubscriber s) {
        subscriber = s;

    }

    @Override
    public void onCompleted() {

    }

    /**
     * A failed refresh is ignored, so no retry is sent.
     */
    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onNext(LoginResponse s) {
        subscriber.adapter.removeBeachPass2(subscriber.inviteId);

    }
}
