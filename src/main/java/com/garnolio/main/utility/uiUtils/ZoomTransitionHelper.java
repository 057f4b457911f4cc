/*
 * Zooms an overlay from a tapped view's on-screen bounds up to a frame's bounds, and back again.
 * open measures both rects in global coordinates, shifts them by the frame's global offset, and
 * widens the source rect to the frame's aspect ratio. It then hides the view and animates the
 * overlay's position and scale, and it also sets a close-on-tap handler and a new pager adapter.
 * close animates back to the stored bounds and scale, then restores the view and hides the
 * overlay. animator holds the running set, so each new transition cancels the previous one.
 */
package com.garnolio.main.utility.uiUtils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.garnolio.main.adapters.ImagePagerAdapter;

import java.util.List;

public class ZoomTransitionHelper {

    /**
     * Static, so every instance shares it. open sets it and close reads it, which means close
     * needs an earlier open.
     */
    static Rect sourceBounds = null;
    /**
     * The running animation set, or null; both the open and close listeners clear it.
     */
    private Animator animator;
    /**
     * Holds the start scale from open so close can return to it.
     */
    float endScale;
    private Context context;
    private Activity activity;
    /**
     * The platform's short animation time, in milliseconds.
     */
    private int duration;

    public ZoomTransitionHelper(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        this.duration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    public void open(final LinearLayout overlay, final View view, List<String> list, ViewPager pager, FrameLayout frameLayout) {
        // Nothing happens without a pager, and equally without an overlay.
        if (pager == null) return;
        if (overlay != null) {
            if (animator != null)
                animator.cancel();

            sourceBounds = new Rect();
            final Rect frameBounds = new Rect();
            final Point fakeOffside = new Point();
            view.getGlobalVisibleRect(ZoomTransitionHelper.sourceBounds);
            // The frame's global offset is subtracted from both rects, so the coordinates become
            // relative to the frame's origin.
            frameLayout.getGlobalVisibleRect(frameBounds, fakeOffside);
            ZoomTransitionHelper.sourceBounds.offset(-fakeOffside.x, -fakeOffside.y);
            frameBounds.offset(-fakeOffside.x, -fakeOffside.y);
            final float startScale;
            // Matches the source rect to the frame's aspect ratio. For a 1000x2000 frame and a
            // 200x200 source, the frame is not wider, so startScale = 200/1000 = 0.2 and
            // startHeight = 400. Top and bottom then each move out by 100, which gives a 200x400
            // rect. The float deltas are cast to int on the Rect fields.
            if ((float) frameBounds.width() / frameBounds.height() > (float) sourceBounds.width() / sourceBounds.height()) {
                // Extend start bounds horizontally
                startScale = (float) sourceBounds.height() / frameBounds.height();
                float startWidth = startScale * frameBounds.width();
                float deltaWidth = (startWidth - sourceBounds.width()) / 2;
                sourceBounds.left -= deltaWidth;
                sourceBounds.right += deltaWidth;
            } else {
                // Extend start bounds vertically
                startScale = (float) sourceBounds.width() / frameBounds.width();
                float startHeight = startScale * frameBounds.height();
                float deltaHeight = (startHeight - sourceBounds.height()) / 2;
                sourceBounds.top -= deltaHeight;
                sourceBounds.bottom += deltaHeight;
            }

            // Hides the source view so the overlay seems to replace it; both close listeners set
            // its alpha back to 1.
            view.setAlpha(0.0F);
            overlay.setVisibility(View.VISIBLE);
            // A top-left pivot makes a scaled overlay's X/Y match the top-left corner of the
            // widened source rect.
            overlay.setPivotX(0.0F);
            overlay.setPivotY(0.0F);

            AnimatorSet animatorSet = new AnimatorSet();
            // Animates from the source rect to the frame rect while the scale grows from
            // startScale to 1, all together.
            animatorSet.play(ObjectAnimator.ofFloat(overlay, View.X, new float[]{ZoomTransitionHelper.sourceBounds.left, frameBounds.left}))
                    .with(ObjectAnimator.ofFloat(overlay, View.Y, new float[]{sourceBounds.top, frameBounds.top}))
                    .with(ObjectAnimator.ofFloat(overlay, View.SCALE_X, new float[]{startScale, 1.0F}))
                    .with(ObjectAnimator.ofFloat(overlay, View.SCALE_Y, new float[]{startScale, 1.0F}));


            animatorSet.setDuration(duration);
            animatorSet.setInterpolator(new DecelerateInterpolator());
            animatorSet.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationCancel(final Animator animation) {
                    animator = null;
                }

                @Override
                public void onAnimationEnd(final Animator animation) {
                    animator = null;
                }
            });

            animatorSet.start();
            animator = animatorSet;
            endScale = startScale;

            overlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close(overlay, view);
                }
            });
            pager.setAdapter(new ImagePagerAdapter(context, activity, list, overlay, view));
        }
    }

    /**
     * The single-value animators start from the overlay's current values, so closing during an
     * open reverses from wherever the overlay is.
     */
    public void close(final LinearLayout overlay, final View view) {
        // Cancelling a running open leaves the overlay where it is for the reverse.
        if (animator != null)
            animator.cancel();

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(ObjectAnimator.ofFloat(overlay, View.X, new float[]{sourceBounds.left}))
                .with(ObjectAnimator.ofFloat(overlay, View.Y, new float[]{sourceBounds.top}))
                .with(ObjectAnimator.ofFloat(overlay, View.SCALE_X, new float[]{endScale}))
                .with(ObjectAnimator.ofFloat(overlay, View.SCALE_Y, new float[]{endScale}));

        animatorSet.setDuration(duration);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {

            // Cancel and end both restore the view and hide the overlay. When open cancels a
            // running close, the view is restored first, and open then hides it again.
            @Override
            public void onAnimationCancel(Animator animator) {
                view.setAlpha(1.0F);
                overlay.setVisibility(View.GONE);
                ZoomTransitionHelper.this.animator = null;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                view.setAlpha(1.0F);
                overlay.setVisibility(View.GONE);
                ZoomTransitionHelper.this.animator = null;
            }
        });

        animatorSet.start();
        animator = animatorSet;
    }
}
