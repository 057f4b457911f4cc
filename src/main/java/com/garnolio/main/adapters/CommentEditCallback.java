/*
 * Receives the result of a comment-edit request sent by PostAdapter.editComment3, and keeps every
 * argument of that request so it can be sent again. On success it writes the edited text into the
 * post's comment list and leaves edit mode. On a 401 it passes a RetrySubscriber to
 * SessionManager.refreshToken2, and that subscriber reruns the same edit when a login response
 * arrives.
 */
package com.garnolio.main.adapters;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garnolio.main.R;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.model.ApiResponse;
import com.garnolio.main.network.ApiErrorHandler;
import rx.Subscriber;


class CommentEditCallback extends Subscriber<ApiResponse> {
    /**
     * Zero-based comment index (the bind position minus one), so it lines up with both
     * post.getComments() and adapter.editModes.
     */
    final int position;
    final int index;
    final String type;
    final String id;
    final String comment;
    final EditText editText;
    final TextView textView;

     final PostAdapter adapter;

    CommentEditCallback(PostAdapter adapter, int position, int index, String type, String id, String comment, EditText editText, TextView textView) {
        this.adapter = adapter;
        this.position = position;
        this.index = index;
        this.type = type;
        this.id = id;
        this.comment = comment;
        this.editText = editText;
        this.textView = textView;
    }


    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {

        ApiErrorHandler.handelErrorCodes(e, adapter.context, false, false, false, false);
        // A 401 code starts a token refresh whose RetrySubscriber repeats this edit with the saved
        // arguments. Any other code only shows the generic error toast.
        if (ApiErrorHandler.handelErrorCodes(e, adapter.context, false, false, false, false) == 401) {
            SessionManager.refreshToken2(new RetrySubscriber(this), adapter.context);
        } else {
            Toast.makeText(adapter.context, adapter.context.getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onNext(ApiResponse response) {
        // Only a message of exactly "success" changes local state. Any other message leaves the
        // list, the edit flag and the views as they were.
        if (response.message.equals("success")) {
            // The stored text is read from editText when the response arrives, not from the saved
            // comment field.
            adapter.post.getComments().set(position, editText.getText().toString());
            adapter.editModes.set(position, false);
            adapter.notifyDataSetChanged();
            textView.setVisibility(View.GONE);
        }
    }


}
