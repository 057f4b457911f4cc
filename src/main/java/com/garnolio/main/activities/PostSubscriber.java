/*
 * Receives the result of CreatePostScreen.submitPost and updates that screen's shared state. On
 * error it hides the progress bar and resets submitting, so the form can be sent again. A 401
 * starts a token refresh whose subscriber resends the same title, description and category. On
 * success it records post analytics in the screen's three stats maps, then opens the main page and
 * clears the external folder.
 */
package com.garnolio.main.activities;

import android.view.View;

import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.helpers.SessionManager;
import com.garnolio.main.helpers.UiHelper;
import com.garnolio.main.network.ApiErrorHandler;

import java.util.Date;
import java.util.HashMap;
import rx.Subscriber;


class PostSubscriber extends Subscriber<Object> {
    final  CreatePostScreen screen;
    /**
     * These values are kept so the same post can be resent after a token refresh.
     */
    final String title, description, category;

    PostSubscriber(CreatePostScreen screen, String title, String description, String category) {
        this.screen = screen;
        this.title = title;
        this.description = description;
        this.category = category;
    }
    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        // Logged for every failure, including a 401 that leads to a retry.
        Analytics.logFirebaseEvent(screen.getApplicationContext(),"PLUS_button","Discussion Failed");

        UiHelper.clearFlag(screen);
        screen.progressBar.setVisibility(View.GONE);
        screen.submitting = false;
        // Only a 401 result from the error handler starts the refresh-and-retry path; other codes
        // end here.
        if(ApiErrorHandler.handelErrorCodes(e, screen, false, false, false, false)==401)
            // session expired: refresh the token, then retry the post
            SessionManager.refreshToken2(new PostSuccessSubscriber(this), screen.getApplicationContext());

    }

    @Override
    public void onNext(Object loginResponse) {
        // When the maps exist they are cleared, so only this post's values are sent.
        if(screen.firstPostStats != null) {
            screen.firstPostStats.clear();
            screen.lastPostStats.clear();
            screen.postCountStats.clear();
        }
        else {
            screen.firstPostStats = new HashMap<>();
            screen.lastPostStats = new HashMap<>();
            screen.postCountStats = new HashMap<>();
        }

        // First and last post dates are both set to the current time, and the count is always 1
        // for a single post.
        screen.firstPostStats.put("First Post Created", String.valueOf(new Date()));
        screen.lastPostStats.put("Last Post Created", String.valueOf(new Date()));
        screen.postCountStats.put("Total number of Posts Created", 1);

        Analytics.logFirebaseEvent(screen,"PLUS_button","Plus Button Discussion");
        Analytics.trackEventWithProperties("SOCIAL","Create A Post",null, screen.postCountStats, screen.firstPostStats, screen.lastPostStats);

        UiHelper.clearFlag(screen);
        screen.progressBar.setVisibility(View.GONE);
        // Hiding the progress bar first restores back handling, before the main page is opened.
        UiHelper uiHelper = new UiHelper(screen.getApplicationContext());
        uiHelper.openMainPage();
        SessionManager.clearExternalFolder();

    }
}
