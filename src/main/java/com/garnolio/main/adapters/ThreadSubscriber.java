/*
 * Handles the reply to NeighborsAdapter.loadThread for one row position. On a "success" message it
 * hides the progress bar and calls startChat. On a 401 error it refreshes the token and
 * ThreadRetrySubscriber repeats loadThread; any other error shows a generic toast.
 */
package com.garnolio.main.adapters;

import android.view.View;
import android.widget.Toast;

import com.garnolio.main.R;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.ApiResponse;
import rx.Subscriber;


class ThreadSubscriber extends Subscriber<ApiResponse> {

    final NeighborsAdapter adapter;
    final int position;

    ThreadSubscriber(NeighborsAdapter adapt, int position) {
        this.adapter = adapt;
        this.position = position;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        // Hidden before the error check, since a retry calls loadThread, which shows it again.
        adapter.progressBar.setVisibility(View.GONE);
        ApiErrorHandler.handelErrorCodes(e, adapter.context, false, false, false, false);
        if (ApiErrorHandler.handelErrorCodes(e, adapter.context, false, false, false, false) == 401) {
            SessionManager.refreshToken2(new ThreadRetrySubscriber(this), adapter.context);
        } else {
            Toast.makeText(adapter.context, adapter.context.getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onNext(ApiResponse body) {
        // Any other message leaves the progress bar visible and opens nothing.
        if (body.message.equals("success")) {
            adapter.progressBar.setVisibility(View.GONE);
            adapter.startChat(body, position);
        }
    }
}
