/*
 * Handles the result of the cancel call sent by RequestAdapter2.cancelRequest. A "success" message
 * shows a confirmation toast and leaves the screen through the activity's back action. An error
 * whose code is 401 starts a session refresh whose observer repeats the cancel for the same post
 * id, and any other error shows a generic toast.
 */
package com.garnolio.main.adapters;

import android.widget.Toast;

import com.garnolio.main.R;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.ApiResponse;
import rx.Subscriber;


class CancelRequestObserver extends Subscriber<ApiResponse> {

    final RequestAdapter2 adapter;
    final String postId;

    CancelRequestObserver(RequestAdapter2 adapter, String postId) {

        this.adapter = adapter;
        this.postId = postId;
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable throwable) {

        ApiErrorHandler.handelErrorCodes(throwable, adapter.context, false, false, false, false);

        // On 401 the session is refreshed and the cancellation is retried.
        if (ApiErrorHandler.handelErrorCodes(throwable, adapter.context, false, false, false, false) == 401) {
            // Passing this observer lets the retry reach the same adapter and post id.
            SessionManager.refreshToken2(new RetryAfterAuthObserver(this), adapter.context);

        } else {
            Toast.makeText(adapter.context, adapter.context.getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onNext(ApiResponse apiResponse) {

        // Any other message does nothing, and the screen stays open.
        if (apiResponse.message.equals("success")) {

            Toast.makeText(adapter.context, adapter.context.getString(R.string.services_cancel_confirmation_message), Toast.LENGTH_LONG).show();

            adapter.activity.onBackPressed();
        }
    }
}
