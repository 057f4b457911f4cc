/*
 * Receives the project response for ProjectDetailsScreen and keeps the screen and id so a retry
 * can repeat the same request. Success hides the progress bar and binds the project; failure hides
 * it and either refreshes the session on a 401 or shows a generic error toast.
 */
package com.garnolio.main.activities;

import android.view.View;
import android.widget.Toast;

import com.garnolio.main.R;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.model.ProjectResponse;
import com.garnolio.main.network.ApiErrorHandler;
import rx.Subscriber;


class ProjectLoadSubscriber extends Subscriber<ProjectResponse> {

    final ProjectDetailsScreen screen;
    final String projectId;

    ProjectLoadSubscriber(ProjectDetailsScreen screen, String projectId) {
        this.screen = screen;
        this.projectId = projectId;
    }

    @Override
    public void onNext(ProjectResponse projectResponse) {
        screen.progressBar.setVisibility(View.GONE);
        screen.bindProject(projectResponse);
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        screen.progressBar.setVisibility(View.GONE);
        ApiErrorHandler.handelErrorCodes(e, screen.getApplicationContext(), false, false, false, false);
        // On 401 refresh the session and retry the request
        if (ApiErrorHandler.handelErrorCodes(e, screen.getApplicationContext(), false, false, false, false) == 401) {
            SessionManager.refreshToken2(new ProjectRetrySubscriber(this), screen.getApplicationContext());
        } else {
            screen.progressBar.setVisibility(View.GONE);
            Toast.makeText(screen.getApplicationContext(), screen.getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
        }
    }
}
