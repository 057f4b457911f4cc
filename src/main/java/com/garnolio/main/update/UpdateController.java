/*
 * Entry point for starting an update check for an activity and recording the installed app's
 * version code.
 */
package com.garnolio.main.update;

import android.content.Context;

import lombok.NonNull;

public interface UpdateController {

    void start(@NonNull Context activityContext,
               @NonNull String userAccessToken,
               UpdateDialogPresenter.UpdateDialogListener listener);

    void setVersionCode(@NonNull String packageName, int versionCode);

}
