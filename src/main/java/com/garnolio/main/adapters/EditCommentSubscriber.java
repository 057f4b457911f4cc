/*
 * Handles the result of the comment-edit request sent by ServiceDetailsAdapter.editComment2. The
 * constructor takes the same arguments as that call and stores them, so RetryEditCommentSubscriber
 * can repeat the identical request after a 401 has triggered a token refresh. On a "success"
 * message it writes the edited text into the post's comment list, clears that row's edit flag and
 * rebinds the adapter. Other errors show a generic toast.
 */
package com.garnolio.main.adapters;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garnolio.main.R;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.ApiResponse;

import rx.Subscriber;

class EditCommentSubscriber extends Subscriber<ApiResponse> {
    final ServiceDetailsAdapter adapter;
    /**
     * Zero-based index into post.getComments() and commentEditFlags, which is the adapter row
     * minus one.
     */
    final int position;
    /**
     * Server-side comment index taken from post.getCommentsIndices() and sent in the request. It
     * is separate from position.
     */
    final int commentIndex;
    final String postType;
    final String referenceId;
    final String comment;
    final EditText commentEditText;
    final TextView commentView;
    EditCommentSubscriber(ServiceDetailsAdapter adapter, int position, int commentIndex, String postType, String referenceId, String comment, EditText commentEditText, TextView commentView) {
        this.adapter = adapter;
        this.position = position;
        this.commentIndex = commentIndex;
        this.postType = postType;
        this.referenceId = referenceId;
        this.comment = comment;
        this.commentEditText = commentEditText;
        this.commentView = commentView;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        ApiErrorHandler.handelErrorCodes(e, this.adapter.context, false, false, false, false);
        // Same rule as cancelling: a 401 refreshes the token and then retries; anything else shows
        // a toast.
        if (ApiErrorHandler.handelErrorCodes(e, this.adapter.context, false, false, false, false) == 401) {
            SessionManager.refreshToken2(new RetryEditCommentSubscriber(this), this.adapter.context);
        } else {
            Toast.makeText(this.adapter.context, adapter.context.getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onNext(ApiResponse apiResponse) {
        if (apiResponse.message.equals("success")) {
            // Takes the current EditText text rather than the stored comment field, so the list
            // gets whatever the box holds when the response arrives.
            this.adapter.post.getComments().set(this.position, this.commentEditText.getText().toString());
            // Clearing the flag makes the next bind show the plain comment text for this row
            // instead of the edit box.
            this.adapter.commentEditFlags.set(this.position, Boolean.FALSE);
            this.adapter.notifyDataSetChanged();
            this.commentView.setVisibility(View.GONE);
        }
    }
}
