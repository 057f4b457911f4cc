/*
 * Receives the result of the delete request sent by ServiceDetailsAdapter2.deletePost2. A reply
 * whose message is "success" shows a confirmation toast and backs out of the screen; a 401 failure
 * refreshes the session token and, through RetryCallback, sends the same delete again, while any
 * other failure shows a generic error toast.
 */
package com.garnolio.main.adapters;

import android.widget.Toast;

import com.garnolio.main.R;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.ApiResponse;

import rx.Subscriber;

class DeletePostCallback extends Subscriber<ApiResponse> {

    final ServiceDetailsAdapter2 adapter;
    final String postId;


    DeletePostCallback(final ServiceDetailsAdapter2 adapter, String postId) {
        this.adapter = adapter;
        this.postId = postId;
    }

    @Override
    public void onError(Throwable e) {
        ApiErrorHandler.handelErrorCodes(e, adapter.context, false, false, false, false);
        int code = ApiErrorHandler.handelErrorCodes(e, adapter.context, false,
                false, false, false);
        // On 401, RetryCallback reuses this callback's adapter and postId to repeat the delete.
        if (code == 401) {

            SessionManager.refreshToken2(new RetryCallback(this), adapter.context);
        } else {
            Toast.makeText(adapter.context, adapter.context.getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCompleted() {

    }

    @Override

    public void onNext(ApiResponse result) {
        if (result.message.equals("success")) {
            Toast.makeText(adapter.context, adapter.context.getString(R.string.services_cancel_confirmation_message), Toast.LENGTH_LONG).show();
            adapter.activity.onBackPressed();
        }

    }
}
