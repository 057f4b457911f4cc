/*
 * Receives the server's reply to one comment edit started by CommentsAdapter.updateComment, and
 * keeps every argument of that call so the edit can be replayed. A "success" message writes the
 * edited text into the adapter's comment list, turns edit mode off and redraws the list. A 401
 * error starts a token refresh whose CommentRetrySubscriber repeats the edit; any other error
 * shows a generic toast.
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


class CommentUpdateSubscriber extends Subscriber<ApiResponse> {

    final CommentsAdapter adapter;
    final int position;
    final int index;
    final String type;
    final String id;
    final String comment;
    final EditText editText;
    final TextView textView;

    CommentUpdateSubscriber(CommentsAdapter adapt, int position, int index, String type, String id, String comment, final EditText editText, final TextView textView) {
        adapter = adapt;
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
        // Only a 401 leads to a retry, and the retry reuses this object's fields, so the same
        // index, id and text are sent again.
        if (ApiErrorHandler.handelErrorCodes(e, adapter.context, false, false, false, false) == 401) {
            SessionManager.refreshToken2(new CommentRetrySubscriber(this), adapter.context);
        } else {
            Toast.makeText(adapter.context, adapter.context.getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onNext(ApiResponse body) {
        if (body.message.equals("success")) {
            // Stores the edit field's text as it is when the reply arrives, not the comment field.
            // Once editing is false, bindView shows this text in the row.
            adapter.comments.set(position, editText.getText().toString());
            adapter.editing.set(position, false);
            adapter.notifyDataSetChanged();
            textView.setVisibility(View.GONE);
        }
    }
}
