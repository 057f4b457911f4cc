// Stand-in for the TouchImageView library (com.ortiz.touchview): an ImageView that zooms with a pinch
// (scale 1x to 4x around the pinch point) and returns to 1x on a double tap. Other touches (clicks, long
// clicks) reach the normal View handling. Written from the app's calls; not the library's code.
package com.ortiz.touchview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

public class TouchImageView extends AppCompatImageView {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The whole View is scaled through scaleX/scaleY around the pinch point and cannot
                // be panned, whereas the library zooms the image matrix inside the view and
                // supports dragging.
                float scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, getScaleX() * detector.getScaleFactor()));
                setPivotX(detector.getFocusX());
                setPivotY(detector.getFocusY());
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap only returns to 1x, whereas the library's double tap also zooms in
                // when the image is at its normal size.
                resetZoom();
                return true;
            }
        });
    }

    private void resetZoom() {
        setScaleX(1f);
        setScaleY(1f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (scaleDetector.isInProgress()) {
            return true;
        }
        super.onTouchEvent(event);
        return true;
    }
}
