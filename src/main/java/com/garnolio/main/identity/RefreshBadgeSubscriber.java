/*
 * Handles the result of one badge refresh started by IdentityBadgeDialog.refreshBadge. On success
 * it hides the progress bar and, while the dialog is attached and the response has content,
 * redraws the QR code and restarts the countdown. On failure the dialog's error handler classifies
 * the error. A 401 refreshes the session token through a RetryAfterAuthSubscriber, which repeats
 * this same refresh. Other errors show a toast if the dialog is still attached.
 */
package com.garnolio.main.identity;

import android.view.View;
import android.widget.Toast;

import com.garnolio.main.R;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.model.IdentityResponse;
import rx.Subscriber;


class RefreshBadgeSubscriber extends Subscriber<IdentityResponse> {
    /**
     * Both fields are package-visible so RetryAfterAuthSubscriber can reissue the refresh for the
     * same dialog and badge.
     */
    final com.garnolio.main.identity.IdentityBadgeDialog dialog;
    final String badgeId;

    RefreshBadgeSubscriber(IdentityBadgeDialog dialog, String badgeId) {
        this.dialog = dialog;
        this.badgeId = badgeId;
    }

    @Override
    public void onNext(IdentityResponse response) {
        dialog.progressBar.setVisibility(View.GONE);
        if (!dialog.isAdded())
            return;
        String badgeBase64 = response.badgeItem.content;
        // Null content keeps the current QR image and leaves the running countdown alone.
        if (badgeBase64 != null) {
            dialog.showQrCode(badgeBase64);
            dialog.startCountDown();
        }
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        dialog.progressBar.setVisibility(View.GONE);

        int errorCode = ApiErrorHandler.handelErrorCodes(e, dialog.getActivity(), false, false, false, false);
        if (errorCode == 401) {
            SessionManager.refreshToken2(new RetryAfterAuthSubscriber(this), dialog.getActivity());
        } else if (dialog.isAdded())
            Toast.makeText(dialog.getActivity(), dialog.getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
    }
}
