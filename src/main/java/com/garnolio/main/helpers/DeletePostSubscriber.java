/*
 * Handles the reply to a post delete request. On success it opens the main page, on a 401 it
 * refreshes the session and retries through DeletePostRetrySubscriber, and on any other error it
 * shows a generic toast. The four fields hold what the retry needs to rebuild the same request.
 */
package com.garnolio.main.helpers;

import android.content.Context;
import android.widget.Toast;

import com.garnolio.main.R;
import com.garnolio.main.model.ApiResponse;
import com.garnolio.main.network.ApiErrorHandler;

class DeletePostSubscriber extends rx.Subscriber<ApiResponse> {

        final Context context;
        final String id;
        final String type;
        final String issueType;

        DeletePostSubscriber(Context context, String id, String type,String issueType) {
            this.context = context;
            this.id = id;
            this.type = type;
            this.issueType = issueType;
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            ApiErrorHandler.handelErrorCodes(e, context, false, false, false, false);

            int reason = ApiErrorHandler.handelErrorCodes(e, context, false, false, false, false);

            // The returned code picks the branch: only 401 goes through a session refresh, and
            // every other code ends in the toast.
            if (reason == 401) {
                // Refresh the session, then retry the delete
                SessionManager.refreshToken2(new DeletePostRetrySubscriber(this), context);

            } else {
                Toast.makeText(context, context.getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onNext(ApiResponse response) {

            // Only a message of exactly "success" opens the main page; any other message leaves
            // the screen as it is.
            if (response.message.equals("success")) {

                new UiHelper(context).openMainPage();
            }

        }
}
