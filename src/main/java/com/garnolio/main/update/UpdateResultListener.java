/*
 * Callback through which an update check reports a version response or a failure.
 */
package com.garnolio.main.update;

import com.garnolio.main.model.AppVersionResponse;

public interface UpdateResultListener {

    void onUpdateResult(AppVersionResponse version);

    void onError();
}
