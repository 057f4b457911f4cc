/*
 * Attaches a full-size RelativeLayout with a centered, indeterminate progress spinner to the
 * activity's root view. The spinner starts hidden, and show and hide toggle only its visibility,
 * so the layer itself stays attached for the object's lifetime. The Context must be an Activity;
 * otherwise the cast throws ClassCastException.
 */
package com.garnolio.main.utility.uiUtils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class LoadingOverlay {

    private ProgressBar progressBar;

    public LoadingOverlay(Context context) {
        Activity activity = (Activity) context;
        // Takes the root of the whole hierarchy rather than the content frame, so the layer is
        // added on top of everything the activity shows.
        ViewGroup rootView = (ViewGroup) activity.findViewById(android.R.id.content).getRootView();
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyle);
        progressBar.setIndeterminate(true);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout layout = new RelativeLayout(context);
        layout.setGravity(Gravity.CENTER);
        layout.addView(progressBar);
        rootView.addView(layout, params);
        hide();
    }

    public void hide() {
        // INVISIBLE rather than GONE keeps the spinner's space in its layout.
        progressBar.setVisibility(View.INVISIBLE);
    }

    public void show() {
        progressBar.setVisibility(View.VISIBLE);
    }
}
