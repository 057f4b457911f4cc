/*
 * Handles the result of the issue-delete request that ServiceDetailsAdapter.deleteIssue sends. A
 * "success" message shows a confirmation toast and calls onBackPressed on the adapter's activity.
 * A 401 error refreshes the token and hands control to RetryCancelIssueSubscriber, which sends the
 * delete again for the same postId.
 */
package com.garnolio.main.adapters;

import android.widget.Toast;

import com.garnolio.main.R;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.ApiResponse;

import rx.Subscriber;

class CancelIssueSubscriber extends Subscriber<ApiResponse> {
    final ServiceDetailsAdapter adapter;
    /**
     * Kept so that the retry after a token refresh deletes the same post.
     */
    final String postId;
    CancelIssueSubscriber(ServiceDetailsAdapter adapter, String postId) {
        this.adapter = adapter;
        this.postId = postId;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        ApiErrorHandler.handelErrorCodes(e, this.adapter.context, false, false, false, false);
        // Only a 401 leads to a token refresh; every other code gets the generic error toast.
        if (ApiErrorHandler.handelErrorCodes(e, this.adapter.context, false, false, false, false) == 401) {
            SessionManager.refreshToken2(new RetryCancelIssueSubscriber(this), this.adapter.context);
        } else {
            Toast.makeText(this.adapter.context, adapter.context.getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onNext(ApiResponse apiResponse) {
        // Any other message leaves the screen as it is, with no toast.
        if (apiResponse.message.equals("success")) {
            Toast.makeText(this.adapter.context, this.adapter.context.getString(R.string.my_issues_cancel_confirmation_message), Toast.LENGTH_LONG).show();
            this.adapter.activity.onBackPressed();
        }
    }
}
