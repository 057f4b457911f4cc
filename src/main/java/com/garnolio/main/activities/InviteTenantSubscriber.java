/*
 * Handles the result of a tenant invite. onNext maps the server message to a toast, logs analytics
 * on success, or opens BaseActivity's delete-tenant popup for an existing tenant. onError hides
 * the spinner, then retries through TenantInviteRetrySubscriber after a token refresh on a 401 or
 * shows a generic toast. The invite popup is dismissed only on success.
 */
package com.garnolio.main.activities;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.garnolio.main.R;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.ApiResponse;

import java.util.HashMap;

import rx.Subscriber;

class InviteTenantSubscriber extends Subscriber<ApiResponse> {
    final BaseActivity baseActivity;
    final ProgressBar progressBar;
    final PopupWindow popup;
    final Activity activity;

    InviteTenantSubscriber(BaseActivity baseActivity, ProgressBar progressBar, Activity activity, PopupWindow popup) {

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

        // The spinner is hidden before the code is checked, so it stays hidden while a retry runs.
        progressBar.setVisibility(View.GONE);
        ApiErrorHandler.handelErrorCodes(e,activity,false,false,false,false);
        int code=ApiErrorHandler.handelErrorCodes(e,activity,false,false,false,false);
        if(code==401)
        {
            SessionManager.refreshToken2(new TenantInviteRetrySubscriber(this), baseActivity.getApplicationContext());
        }
        else
        {
            Toast.makeText(baseActivity.getApplicationContext(),
                    baseActivity.getApplicationContext().getString(R.string.generic_error),
                    Toast.LENGTH_LONG).show();
            progressBar.setVisibility(View.GONE);

        }
    }

    @Override
    public void onNext(ApiResponse apiResponse) {
        // Matching is exact and case-sensitive; an unlisted message gives no toast but still
        // reaches the spinner hide after the switch.
        switch (apiResponse.message) {
            case "success": {
                Toast.makeText(activity, activity.getString(R.string.invite_tenant_success), Toast.LENGTH_LONG).show();
                // The integer property counts one tenant per successful invite, and the start and
                // end date strings are read from fields on BaseActivity.
                HashMap<String, Integer> integerProperties = new HashMap<>();
                integerProperties.put("Total tenants invited", 1);
                HashMap<String, Object> eventProperties = new HashMap<>();
                eventProperties.put("Start Date", baseActivity.startDateString);
                eventProperties.put("End Date", baseActivity.endDateString);
                // The same success is reported twice: once as a tracked event with properties, and
                // once as a Firebase event with its own event and label names.
                Analytics.trackEventWithProperties("INVITE TO ICOMMUNITY", "Invite A Tenant User", eventProperties, integerProperties, null, null);
                Analytics.logFirebaseEvent(activity, "Invite_to_iCommunity", "Invite Tenant");
                popup.dismiss();
                break;
            }
            // Each rejection case shows its own long toast and leaves the invite popup open.
            case "user exists":
                Toast.makeText(activity,
                        activity.getString(R.string.account_exists),
                        Toast.LENGTH_LONG).show();
                break;
            case "needs verification": {
                Toast.makeText(activity,
                        activity.getString(R.string.user_verification),
                        Toast.LENGTH_LONG).show();
                break;
            }
            case "already_rented":
                Toast.makeText(activity,
                        activity.getString(R.string.unit_already_rented),
                        Toast.LENGTH_LONG).show();
                break;
            case "account deactivated":
                Toast.makeText(activity,
                        activity.getString(R.string.deactivated_user),
                        Toast.LENGTH_LONG).show();
                break;
            // The existing tenant's name is built as first plus space plus last, so "Ann" and
            // "Lee" become "Ann Lee". It is passed on with the user and unit ids, and with no user
            // in the response nothing is shown.
            case "exists_tenant":
                if (apiResponse.user != null)
                    baseActivity.showDeleteTenantPopup(activity, apiResponse.user.firstname + " " + apiResponse.user.lastname, apiResponse.user.userId, apiResponse.user.unitId);
                break;
        }
        progressBar.setVisibility(View.GONE);
    }
}
