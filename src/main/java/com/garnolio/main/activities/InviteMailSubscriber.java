/*
 * Handles the result of a mail invite. A "mail sent" message shows a success toast and dismisses
 * the popup. An error hides the spinner and popup, then either requests a token refresh and
 * continues in MailInviteRetrySubscriber on a 401 or shows a generic toast.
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

class InviteMailSubscriber extends Subscriber<ApiResponse> {
    final BaseActivity baseActivity;
    final ProgressBar progressBar;
    final PopupWindow popup;
    final Activity activity;

    InviteMailSubscriber(BaseActivity baseActivity, ProgressBar progressBar, PopupWindow popup, Activity activity) {

        this.baseActivity = baseActivity;
        this.progressBar = progressBar;
        this.popup = popup;
        this.activity = activity;
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        progressBar.setVisibility(View.GONE);
        // The popup closes before the status code is checked, so it is already gone when a retry
        // begins.
        popup.dismiss();
        int code=ApiErrorHandler.handelErrorCodes(e,activity,false,false,false,false);
        if (code == 401) {
            SessionManager.refreshToken2(new MailInviteRetrySubscriber(this), baseActivity.getApplicationContext());
        } else {
            Toast.makeText(baseActivity.getApplicationContext(),
                    baseActivity.getApplicationContext().getString(R.string.generic_error),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onNext(ApiResponse apiResponse) {
        // The spinner hides for every message, but only "mail sent" closes the popup; other
        // messages leave it open with no toast.
        progressBar.setVisibility(View.GONE);
        if (apiResponse.message.equals("mail sent")) {
            Toast.makeText(activity, activity.getString(R.string.invite_secondary_success), Toast.LENGTH_LONG).show();
            popup.dismiss();
        }
    }
}
