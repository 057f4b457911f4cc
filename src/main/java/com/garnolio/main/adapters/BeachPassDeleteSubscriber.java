/*
 * Receives the server's reply to one beach-pass removal and updates the BeachPassAdapter that sent
 * it. A "success" reply removes the selected row from all of the adapter's parallel lists and
 * refreshes; any other message shows a delete error toast. A 401 error asks SessionManager to
 * refresh the token, passing a BeachPassRetrySubscriber that sends the removal again; other errors
 * show a generic toast. It reads the adapter's package-private fields, so it has to stay in the
 * same package.
 */
package com.garnolio.main.adapters;

import android.widget.Toast;

import com.garnolio.main.R;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.ApiResponse;

import java.net.HttpURLConnection;
import rx.Subscriber;


class BeachPassDeleteSubscriber extends Subscriber<ApiResponse> {
    final BeachPassAdapter adapter;
    /**
     * Kept so a retry after a token refresh can send the removal for the same invite.
     */
    final String inviteId;

    BeachPassDeleteSubscriber(BeachPassAdapter adapter, String inviteId) {
        this.adapter = adapter;
        this.inviteId = inviteId;

    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        ApiErrorHandler.handelErrorCodes(e, adapter.context, false, false, false, false);
        int errorCode = ApiErrorHandler.handelErrorCodes(e, adapter.context, false, false, false, false);

        // Only a 401 leads to a refresh and retry; every other error code ends at the toast.
        if (errorCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            SessionManager.refreshToken2(new BeachPassRetrySubscriber(this), adapter.context);
        } else {
            Toast.makeText(adapter.context, adapter.context.getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onNext(ApiResponse apiResponse) {
        if (apiResponse.message.equals("success")) {
            //Remove the item the user chose to delete
            adapter.names.remove(BeachPassAdapter.getSelectedPosition());
            adapter.times.remove(BeachPassAdapter.getSelectedPosition());
            adapter.qrUrls.remove(BeachPassAdapter.getSelectedPosition());
            adapter.usedFlags.remove(BeachPassAdapter.getSelectedPosition());
            adapter.inviteIds.remove(BeachPassAdapter.getSelectedPosition());
            adapter.dates.remove(BeachPassAdapter.getSelectedPosition());
            adapter.units.remove(BeachPassAdapter.getSelectedPosition());
            adapter.codes.remove(BeachPassAdapter.getSelectedPosition());
            adapter.notifyDataSetChanged();
        } else {
            Toast.makeText(adapter.context, adapter.context.getString(R.string.manage_beach_delete_invitation_error), Toast.LENGTH_LONG).show();
        }

    }
}
