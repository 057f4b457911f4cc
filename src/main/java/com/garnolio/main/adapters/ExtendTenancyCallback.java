/*
 * Handles the result of one tenancy-extension request from UserManagementAdapter.extendTenancy,
 * holding the end date, unit id and popup so the request can be resent. Success closes the popup
 * and shows a long confirmation toast. A 401 hands an ExtendTenancyRetryCallback to
 * SessionManager.refreshToken2, while other codes show a generic toast and leave the popup open.
 */
package com.garnolio.main.adapters;

import android.widget.PopupWindow;
import android.widget.Toast;

import com.garnolio.main.R;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.ApiResponse;
import rx.Subscriber;


class ExtendTenancyCallback extends Subscriber<ApiResponse> {

    final UserManagementAdapter adapter;
    final String endDate;
    final String unitId;
    final PopupWindow window;

    ExtendTenancyCallback(UserManagementAdapter adapter, String endDate, String unitId, PopupWindow window) {
        this.adapter = adapter;
        this.endDate = endDate;
        this.unitId = unitId;
        this.window = window;
    }

    @Override
    public void onCompleted() {
        // Do nothing
    }

    @Override
    public void onError(Throwable e) {

        int code = ApiErrorHandler.handelErrorCodes(e, adapter.context, false, false, false, false);

        // Only HTTP 401 takes the retry path, and nothing closes the popup while it runs.
        if (code == 401) {
            SessionManager.refreshToken2(new ExtendTenancyRetryCallback(this), adapter.context);
        } else {
            Toast.makeText(adapter.context, adapter.context.getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onNext(ApiResponse response) {
        window.dismiss();
        Toast.makeText(adapter.context, adapter.context.getString(R.string.request_submitted_success), Toast.LENGTH_LONG).show();
    }

}
