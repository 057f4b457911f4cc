/*
 * Reports the result of a comment deletion. A "success" message calls onSwitchComplete on the
 * activity held by the click listener. A 401 error requests a token refresh and continues in
 * DeleteCommentRetrySubscriber, and other errors show a generic toast.
 */
package com.garnolio.main.activities;

import android.widget.Toast;

import com.garnolio.main.R;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.ApiResponse;

import rx.Subscriber;

class DeleteCommentSubscriber extends Subscriber<ApiResponse> {
    final DeleteCommentClickListener parent;

    DeleteCommentSubscriber(DeleteCommentClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {

        int code=ApiErrorHandler.handelErrorCodes(e,parent.baseActivity.getApplicationContext(),false,false,false,false);
        if(code==401)
        {
            SessionManager.refreshToken2(new DeleteCommentRetrySubscriber(this), parent.baseActivity.getApplicationContext());
        }
        else
        {
            Toast.makeText(parent.baseActivity.getApplicationContext(), parent.baseActivity.getApplicationContext().getString(R.string.generic_error), Toast.LENGTH_SHORT ).show();

        }
    }

    @Override
    public void onNext(ApiResponse apiResponse) {
        // The match is exact and case-sensitive; any other message ends without feedback.
        if (apiResponse.message.equals("success")) {

            parent.baseActivity.onSwitchComplete();
        }
    }
}
