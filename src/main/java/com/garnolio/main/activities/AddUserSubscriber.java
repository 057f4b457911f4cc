/*
 * Handles the response to a request tied to a pending tenant. Any response dismisses the popup. A
 * 401 error asks SessionManager.refreshToken2 for a new token and hands off to
 * AddUserRetrySubscriber, and any other error shows a generic toast. The fields are
 * package-visible so the retry subscriber can read them.
 */
package com.garnolio.main.activities;

import android.app.Activity;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.garnolio.main.R;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.ApiResponse;

import rx.Subscriber;

class AddUserSubscriber extends Subscriber<ApiResponse> {
    final BaseActivity baseActivity;
    final Activity activity;
    final String pendingName;
    final String pendingId;
    final PopupWindow popup;

    AddUserSubscriber(BaseActivity baseActivity, Activity activity, String pendingName, String pendingID, PopupWindow popup) {

        this.baseActivity = baseActivity;

        this.activity     = activity;
        this.pendingName  = pendingName;
        this.pendingId    = pendingID;
        this.popup        = popup;
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {

        ApiErrorHandler.handelErrorCodes(e,activity,false,false,false,false);
        // Only the returned status code picks the branch, and 401 means the token must be
        // refreshed before the call is repeated.
        int code=ApiErrorHandler.handelErrorCodes(e,activity,false,false,false,false);
        if(code==401)
        {
            SessionManager.refreshToken2(new AddUserRetrySubscriber(this), baseActivity.getApplicationContext());
        }
        else
        {
            Toast.makeText(baseActivity.getApplicationContext(), baseActivity.getApplicationContext().getString(R.string.generic_error), Toast.LENGTH_SHORT ).show();

        }

    }

    @Override
    public void onNext(ApiResponse apiResponse) {
        // The response message is not inspected, so any response closes the popup.
        popup.dismiss();
    }
}
