/*
 * Waits for the token refresh started by OrderSubscriber after a 401, and on a new login response
 * resends the service request through the same activity with the original payment type; completion
 * and errors are ignored.
 */
package com.garnolio.main.activities;

import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.model.LoginResponse;
import rx.Subscriber;


class RetrySubscriber extends Subscriber<LoginResponse> {

    final OrderSubscriber orderSubscriber;

    RetrySubscriber(OrderSubscriber orderSubscriber) {
        this.orderSubscriber = orderSubscriber;
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable t) {

    }

    @Override
    public void onNext(LoginResponse loginResponse) {
        Analytics.logFirebaseEvent(orderSubscriber.outer.getApplicationContext(), "Services", "Services Request succeeded");
        orderSubscriber.outer.submitServiceRequest(orderSubscriber.paymentType);
    }

}
