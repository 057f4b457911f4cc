/*
 * Adds a ServiceRatingDialog, tagged ratingService, to the activity that hosts a given view. It
 * skips the add when findFragmentByTag already finds that tag in the activity's support fragment
 * manager. A single lazily created instance is shared through getInstance.
 */
package com.garnolio.main.rating;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.garnolio.main.identity.ServiceRatingDialog;

/**
 * Makes sure only one service rating dialog is shown at a time.
 */

public class RatingManager {


    private static RatingManager instance;

    public static RatingManager getInstance() {
        if (instance == null) instance = new RatingManager();
        return instance;
    }

    private RatingManager() {
    }


    private ServiceRatingDialog getRatingFragment(View view) {
        // The view's context must itself be a FragmentActivity. Any other context, including a
        // wrapper around one, makes this cast throw ClassCastException.
        FragmentActivity attachedActivity = (FragmentActivity) view.getContext();
        return (ServiceRatingDialog) attachedActivity.getSupportFragmentManager().findFragmentByTag("ratingService");
    }

    private boolean isRatingShown(View view) {
        ServiceRatingDialog fragment = getRatingFragment(view);
        return fragment != null;
    }

    public void showRating(String type, String id, View view, ServiceRatingDialog.OnServiceRatedListener listener ,int sticky) {
        if (isRatingShown(view)) return;
        ServiceRatingDialog fragment = ServiceRatingDialog.newInstance(type, id, listener, sticky);
        FragmentActivity attachedActivity = (FragmentActivity) view.getContext();
        FragmentTransaction ft = attachedActivity.getSupportFragmentManager().beginTransaction();
        ft.add(fragment, "ratingService");
        // Unlike commit, this does not throw when the activity has already saved its state. The
        // dialog may then be lost if that saved state is restored.
        ft.commitAllowingStateLoss();
    }

}
