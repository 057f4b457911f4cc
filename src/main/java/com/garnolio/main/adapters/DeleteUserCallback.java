/*
 * Handles the result of one member-deletion request from UserManagementAdapter.deleteUser, keeping
 * its arguments so the request can be rebuilt. Success removes the user from the adapter list and
 * notifies its listener. A 401 hands a DeleteUserRetryCallback to SessionManager.refreshToken2,
 * and any other code shows a generic toast.
 */
package com.garnolio.main.adapters;

import android.widget.Toast;

import com.garnolio.main.R;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.ApiResponse;
import rx.Subscriber;


class DeleteUserCallback extends Subscriber<ApiResponse> {

    final UserManagementAdapter adapter;
    final String memberId;
    final String userType;
    final int position;

    DeleteUserCallback(UserManagementAdapter adapter, String memberId, String userType, int position) {
        this.adapter = adapter;
        this.memberId = memberId;
        this.userType = userType;
        this.position = position;
    }

    @Override
    public void onCompleted() {
        // Do nothing
    }

    @Override
    public void onError(Throwable e) {

        int code = ApiErrorHandler.handelErrorCodes(e, adapter.context, false, false, false, false);

        if (code == 401) {
            SessionManager.refreshToken2(new DeleteUserRetryCallback(this), adapter.context);
        } else {
            Toast.makeText(adapter.context, adapter.context.getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onNext(ApiResponse response) {
        // Uses the position captured when the row was bound, so users must not have shifted since
        // then.
        adapter.users.remove(position);
        adapter.listener.onMembersChanged();
    }

}
