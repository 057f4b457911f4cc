/*
 * Receives the reply to CreateIssue.submitIssue and works directly on the activity's
 * package-private fields. A failure logs an event, hides the busy state and allows another submit,
 * and a 401 also starts a token refresh whose ReauthSubscriber resubmits the same request. A
 * success records analytics from the activity's current values, shows a toast, clears the external
 * folder and opens the main page.
 */
package com.garnolio.main.activities;

import android.view.View;
import android.widget.Toast;

import com.garnolio.main.R;
import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.model2.IssueRequest;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.helpers.UiHelper;
import com.garnolio.main.network.ApiErrorHandler;
import com.garnolio.main.prefs.UserPrefs;
import rx.Subscriber;


class SubmitIssueSubscriber extends Subscriber<Object> {
    final CreateIssue activity;
    final IssueRequest request;

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        Analytics.logFirebaseEvent(activity.getApplicationContext(), "Issues", "Issue Failed");
        UiHelper.clearFlag(activity);
        activity.progressBar.setVisibility(View.GONE);
        // Resetting submitting lets the user tap submit again after any failure.
        activity.submitting = false;
        int code = ApiErrorHandler.handelErrorCodes(e, activity, false, false, false, false);
        // Only a 401 triggers a refresh; the resubmit from ReauthSubscriber calls submitIssue
        // directly and skips the button's checks.
        if (code == 401) {
            SessionManager.refreshToken2(new ReauthSubscriber(this), activity.getApplicationContext());
        }
    }


    @Override
    public void onNext(Object response) {
        // Reads the note from the text field at reply time, not from the request that was sent.
        activity.analyticsParams.put("Category Name", activity.category);
        activity.analyticsParams.put("Unit Number", activity.unitName);
        activity.analyticsParams.put("Community Name", UserPrefs.getCommunityName());
        activity.analyticsParams.put("User Notes", activity.descriptionEdit.getText().toString());
        Analytics.trackEventWithProperties("ISSUES", "Report An Issue", activity.analyticsParams, null, null, null);
        Analytics.logFirebaseEvent(activity.getApplicationContext(), "Issues", activity.issueType + " New Issue " + activity.category);
        UiHelper.clearFlag(activity);
        // submitting stays true on success, so the button stays blocked while the main page opens.
        activity.progressBar.setVisibility(View.GONE);
        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.issue_reported_success), Toast.LENGTH_SHORT).show();
        SessionManager.clearExternalFolder();
        UiHelper goToMain = new UiHelper(activity.getApplicationContext());
        goToMain.openMainPage();
    }

    SubmitIssueSubscriber(CreateIssue a, IssueRequest r) {
        this.activity = a;
        this.request = r;
    }
}
