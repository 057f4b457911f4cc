/*
 * Turns the result of a household invite into UI feedback. onNext maps the server message to a
 * warning dialog whose button closes the invite popup. onError first hides the spinner and popup.
 * It then retries after a token refresh on a 401, reads the error body on a 409 conflict, and
 * shows a generic toast otherwise. The fields are package-visible for
 * HouseholdInviteRetrySubscriber.
 */
package com.garnolio.main.activities;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garnolio.main.R;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.ui.dialog.DialogHelper;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.ApiResponse;
import com.garnolio.main.model.MemberResponse;

import okhttp3.ResponseBody;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;

class InviteHouseholdSubscriber extends Subscriber<ApiResponse> {
    final BaseActivity baseActivity;
    final ProgressBar progressBar;
    final PopupWindow popup;
    final Activity activity;

    InviteHouseholdSubscriber(BaseActivity baseActivity, ProgressBar progressBar, PopupWindow popup, Activity activity) {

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
        // The spinner and popup close before the error is classified, so every branch below starts
        // with both hidden.
        progressBar.setVisibility(View.GONE);
        popup.dismiss();
        int code=ApiErrorHandler.handelErrorCodes(e,activity,false,false,false,false);
        if (code == 401) {
            SessionManager.refreshToken2(new HouseholdInviteRetrySubscriber(this), baseActivity.getApplicationContext());
        } else if (code == 409) {
            // The conflict body is parsed only when selectedMemberType is "0"; for any other type
            // a 409 ends with no message at all.
            if(baseActivity.selectedMemberType.equals("0")) {
                // The cast expects e to be Retrofit's HttpException carrying the 409 response,
                // whose error body holds a JSON MemberResponse.
                HttpException httpException = (HttpException) e;
                ResponseBody responseBody = httpException.response().errorBody();
                // With no error body there is nothing to parse, so the method returns silently.
                if (responseBody == null)
                    return;
                try {
                    MemberResponse memberResponse = new Gson().fromJson(responseBody.charStream(), MemberResponse.class);
                    // A message of one character or less skips every dialog and toast, and the
                    // return below then ends the method silently.
                    if (memberResponse.message.length() > 1) {
                        // Only "user_registration" with a member attached opens the action dialog
                        // offering that already-registered member; a missing member or any other
                        // message shows the generic toast.
                        if (memberResponse.message.equals("user_registration")) {
                            if(memberResponse.member!=null){
                                String message = baseActivity.getString(R.string.invite_houseHold_already_registered);
                                DialogHelper dialogHelper = new DialogHelper(baseActivity.selfListener);
                                dialogHelper.createActionDialog(baseActivity, "", message, memberResponse.member).show();
                            }
                            else
                                Toast.makeText(baseActivity.getApplicationContext(), baseActivity.getApplicationContext().getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
                        }
                        else
                            Toast.makeText(baseActivity.getApplicationContext(), baseActivity.getApplicationContext().getString(R.string.generic_error), Toast.LENGTH_SHORT).show();

                    }
                    // Returning here keeps a parsed body from also reaching the generic toast
                    // after the catch block.
                    return;
                } catch (Exception e1) { }
                // an unreadable error body falls back to the generic error
                Toast.makeText(baseActivity.getApplicationContext(), baseActivity.getApplicationContext().getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
            }

        } else
            Toast.makeText(baseActivity.getApplicationContext(), baseActivity.getApplicationContext().getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNext(ApiResponse apiResponse) {
        DialogHelper.DismissListener listener;
        // The message is matched exactly; an unlisted string shows nothing, but the spinner is
        // still hidden after the switch.
        switch (apiResponse.message) {
            // Each warning case reuses the same button text, and closing the dialog dismisses the
            // invite popup.
            case "max_userInUnit":
                String text = baseActivity.getString(R.string.invite_unitMaxReached);
                String text2 = baseActivity.getString(R.string.invite_unitMaxReached_buttonText);
                listener = () -> popup.dismiss();
                DialogHelper.showWarningDialog(activity, "", text, text2, listener);
                break;
            case "user exists":
                text = baseActivity.getString(R.string.account_exists);
                text2 = baseActivity.getString(R.string.invite_unitMaxReached_buttonText);
                listener = () -> popup.dismiss();
                DialogHelper.showWarningDialog(activity, "", text, text2, listener);
                break;
            case "needs verification": {
                text = baseActivity.getString(R.string.user_verification);
                text2 = baseActivity.getString(R.string.invite_unitMaxReached_buttonText);
                listener = () -> popup.dismiss();
                DialogHelper.showWarningDialog(activity, "", text, text2, listener);
                break;
            }
            case "account deactivated":
                text = baseActivity.getString(R.string.deactivated_user);
                text2 = baseActivity.getString(R.string.invite_unitMaxReached_buttonText);
                listener = () -> popup.dismiss();
                DialogHelper.showWarningDialog(activity, "", text, text2, listener);
                break;
            // On success the popup is dismissed at once as well as from the dialog listener, so
            // the form closes before the dialog is answered.
            case "success":
                text2 = baseActivity.getString(R.string.invite_unitMaxReached_buttonText);
                listener = () -> popup.dismiss();
                DialogHelper.showWarningDialog(activity, "", baseActivity.getString(R.string.invite_secondary_success), text2, listener);
                popup.dismiss();
                break;
        }
        progressBar.setVisibility(View.GONE);
    }
}
