/*
 * Receives the result of the session refresh that DeletePostSubscriber starts after a 401. When a
 * LoginResponse arrives, it sends the same delete again using the fields of the original
 * subscriber.
 */
package com.garnolio.main.helpers;

import com.garnolio.main.model.LoginResponse;

class DeletePostRetrySubscriber extends rx.Subscriber<LoginResponse> {

        final DeletePostSubscriber subscriber;

        DeletePostRetrySubscriber(DeletePostSubscriber subscriber) {
            this.subscriber = subscriber;
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onNext(LoginResponse response) {
            PostHelper.deletePost3(subscriber.context, subscriber.id, subscriber.type,subscriber.issueType);
        }
}
