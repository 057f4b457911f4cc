/*
 * Decides from the server's version response whether to show a mandatory or an optional update
 * dialog, and reports the user's choice, or the lack of an update, to a caller-supplied listener.
 * One lazily created instance is shared. setVersionCode stores the installed version. start stores
 * the activity context and listener and creates an UpdateChecker, which calls back onUpdateResult
 * or onError. The dialog's buttons route to onUpdateClicked and onCancelClicked.
 */
package com.garnolio.main.update;

import android.app.AlertDialog;
import android.content.Context;

import com.garnolio.main.R;
import com.garnolio.main.logging.AppLogger;
import com.garnolio.main.model.AppVersionResponse;

import lombok.NonNull;

public class UpdateDialogPresenter implements UpdateController, UpdateResultListener {

    public interface UpdateDialogListener {
        void onUpdateRequested();
        void onDialogDismissed(boolean cancel);
        void onNoUpdate();
    }

    /**
     * Shared by all callers, so each start call replaces the context and listener from the
     * previous one.
     */
    private static UpdateController instance = null;

    private Context context;
    private int versionCode;
    private boolean mandatory;
    private UpdateDialogListener listener;
    private AppVersionResponse updateResult;

    private UpdateDialogPresenter() {

    }

    public static UpdateController getInstance() {
        if (instance == null)
            instance = new UpdateDialogPresenter();

        return instance;
    }

    private void onUpdateClicked() {
        if (listener != null) {
            listener.onUpdateRequested();
        }
    }

    /**
     * Passes mandatory, so the listener learns whether the update the user declined was a required
     * one.
     */
    private void onCancelClicked() {
        if (listener != null)
            listener.onDialogDismissed(mandatory);
    }

    @Override
    public void start(@NonNull Context context,
                      @NonNull String userAccessToken,
                      UpdateDialogListener listener) {
        this.context = context;
        this.listener = listener;
        new UpdateChecker(context, userAccessToken,this);
    }

    @Override
    public void setVersionCode(@NonNull String applicationId, int versionCode) {
        // Must be set before the check result arrives; otherwise versionCode is 0 and any positive
        // minimum version counts as newer.
        this.versionCode = versionCode;

    }

    /**
     * cancelable set to true means no cancel button is added, and the mandatory path passes true.
     * setCancelable(false) blocks back presses and outside taps in both cases.
     */
    private void showUpdateDialog(int updateAvailable, boolean cancelable) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.update_alertDialog)
                    .setMessage(updateAvailable)
                    .setCancelable(false)
                    .setPositiveButton(R.string.update_alert_dialog_update, null);
            if (!cancelable)
                builder.setNegativeButton(R.string.update_alert_dialog_cancel, null);
            final AlertDialog dialog = builder.create();
            // Click handlers are attached after the dialog is shown rather than through the
            // builder, so tapping Update leaves the dialog open. Only Cancel dismisses it,
            // explicitly, before notifying the listener.
            dialog.setOnShowListener(dialogInterface -> {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> onUpdateClicked());
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(view -> {
                    dialogInterface.dismiss();
                    onCancelClicked();
                });
            });
            dialog.show();
        } catch (IllegalStateException e) {
            // Showing the dialog on a detached activity throws IllegalStateException; the dialog
            // is then skipped and no listener callback follows.
            AppLogger.debug("Activity detached before showAlert: " + e.getMessage());
        }
    }

    @Override
    public void onUpdateResult(AppVersionResponse updateResult) {
        // Both version strings must be present; otherwise the result is treated as no update.
        if (updateResult != null && updateResult.appResult.minSupportedAppVersion != null && updateResult.appResult.currentPlayStoreVersion != null) {
            this.updateResult = updateResult;
            String minSupportedAppVersion = updateResult.appResult.minSupportedAppVersion;
            if (minSupportedAppVersion != null) {
                try {
                    // Example: a minimum of "42" with versionCode 40 shows the mandatory dialog. A
                    // minimum of "40" with store version "45" and versionCode 40 shows the
                    // optional dialog, and a store version of "40" leads to onNoUpdate.
                    if (Integer.parseInt(minSupportedAppVersion) > versionCode) {
                        // The context passed to start must be an AppCompatActivity, because the
                        // cast is not guarded. While that activity is finishing, neither a dialog
                        // nor a listener callback follows.
                        if (!((androidx.appcompat.app.AppCompatActivity) context).isFinishing()) {
                            mandatory = true;
                            showUpdateDialog(R.string.urgent_update_available, true);
                        }
                    } else {
                        this.mandatory = false;

                        if (Integer.parseInt(this.updateResult.appResult.currentPlayStoreVersion) != versionCode && !((androidx.appcompat.app.AppCompatActivity) context).isFinishing()) {
                            showUpdateDialog(R.string.update_available, false);
                        } else {
                            listener.onNoUpdate();
                        }
                    }
                } catch (NumberFormatException e) {
                    // A non-numeric version string is reported to the listener as no update.
                    AppLogger.error(e.getMessage() + "at minSupportedAppVersion");
                    listener.onNoUpdate();
                }
            }
        } else {
            AppLogger.debug("No update found.");
            if (listener != null)
                listener.onNoUpdate();
        }
    }

    @Override
    public void onError() {
        // A failed check is reported to the caller as no update.
        listener.onNoUpdate();
    }
}
