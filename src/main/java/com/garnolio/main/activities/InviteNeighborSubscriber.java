/*
 * Handles the result of a neighbor invite. "success" dismisses the popup and shows a success
 * toast. A 401 error requests a token refresh and sends the invite again through
 * NeighborInviteRetrySubscriber, and other errors show a generic toast. Unlike
 * InviteMailSubscriber, onError never dismisses the popup.
 */
package com.garnolio.main.activities;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.garnolio.main.R;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.ApiResponse;

import rx.Subscriber;

class InviteNeighborSubscriber extends Subscriber<ApiResponse> {
    final BaseActivity baseActivity;
    final ProgressBar progressBar;
    final PopupWindow popup;
    final Activity activity;

    InviteNeighborSubscriber(BaseActivity baseActivity, ProgressBar progressBar, Activity activity, PopupWindow popup) {

        this.baseActivity = baseActivity;
        this.progressBar = progressBar;
        this.activity = activity;
        this.popup = popup;
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {

        // Hidden first so the spinner stops whichever branch follows.
        progressBar.setVisibility(View.GONE);
        ApiErrorHandler.handelErrorCodes(e,activity,false,false,false,false);
        // Only this returned code is used to choose between refresh-and-retry and the generic
        // toast.
        int code=ApiErrorHandler.handelErrorCodes(e,activity,false,false,false,false);
        if(code==401)
        {
            SessionManager.refreshToken2(new NeighborInviteRetrySubscriber(this), baseActivity.getApplicationContext());
        }
        else
        {
            Toast.makeText(baseActivity.getApplicationContext(), baseActivity.getApplicationContext().getString(R.string.generic_error), Toast.LENGTH_SHORT ).show();
            progressBar.setVisibility(View.GONE);

        }
    }

    @Override
    public void onNext(ApiResponse apiResponse) {
        progressBar.setVisibility(View.GONE);
        // Other messages only hide the spinner; the popup stays open and no toast appears.
        if (apiResponse.message.equals("success")) {
            popup.dismiss();
            Toast.makeText(activity, activity.getString(R.string.invite_neighbor_success), Toast.LENGTH_LONG).show();
        }
    }
}
