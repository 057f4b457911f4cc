/*
 * Reacts to the reply to a comment post by working directly on fields of the PostDetailsScreen it
 * is given. On a "success" message it toggles the soft keyboard, reloads the screen through
 * clearAndReload and sends an analytics event built from the screen's three pending maps.
 */
package com.garnolio.main.activities;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.garnolio.main.analytics.Analytics;
import com.garnolio.main.model.ApiResponse;

import java.util.Date;
import java.util.HashMap;
import rx.Subscriber;


/**
 * Handles the reply to posting a comment on PostDetailsScreen. An error or a refused reply
 * re-enables sending and hides the progress bar.
 */
class CommentSubscriber extends Subscriber<ApiResponse> {
    CommentSubscriber(PostDetailsScreen screen) {
        this.screen = screen;
    }

    final PostDetailsScreen screen;

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        screen.sendButton.setEnabled(true);
        screen.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onNext(ApiResponse response) {
        if (response.message.equals("success")){
            InputMethodManager mgr = (InputMethodManager) screen.getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);

            screen.sendButton.setEnabled(true);
            screen.progressBar.setVisibility(View.GONE);
            screen.clearAndReload();

            // The maps are reused when they exist and created otherwise. Clearing them first means
            // the event carries exactly the three entries put below, with nothing left over from
            // an earlier comment.
            if (screen.pendingEdits!=null) {
                screen.pendingEdits.clear();
                screen.pendingTexts.clear();
                screen.pendingCounts.clear();
            }
            else {
                screen.pendingEdits = new HashMap<>();
                screen.pendingTexts = new HashMap<>();
                screen.pendingCounts = new HashMap<>();
            }
            screen.pendingEdits.put("First Comment on a Post", String.valueOf(new Date()));

            screen.pendingTexts.put("Last Comment on a Post", String.valueOf(new Date()));

            // The count is 1 for each successful comment, while the two other maps carry the
            // current time as a string.
            screen.pendingCounts.put("Total number of Comments on Posts", 1);

            Analytics.trackEventWithProperties("SOCIAL", "Comment on a Post", null, screen.pendingCounts, screen.pendingEdits, screen.pendingTexts);
        } else {
            screen.sendButton.setEnabled(true);
            screen.progressBar.setVisibility(View.GONE);
        }
    }

}
