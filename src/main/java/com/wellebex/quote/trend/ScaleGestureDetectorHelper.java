package com.wellebex.quote.trend;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Turns a two-finger pinch into one zoom step: spreading the fingers zooms in, pinching zooms out.
 */
public class ScaleGestureDetectorHelper {

    public interface ScaleCallback {
        void onZoomIn();

        void onZoomOut();
    }

    /** How far the span must change (as a factor) before a pinch counts. */
    static final float THRESHOLD = 0.1f;

    private final ScaleGestureDetector detector;
    private float factor = 1f;

    public ScaleGestureDetectorHelper(Context context, final ScaleCallback callback) {
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                factor = 1f;
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                factor *= detector.getScaleFactor();
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (factor > 1 + THRESHOLD) {
                    callback.onZoomIn();
                } else if (factor < 1 - THRESHOLD) {
                    callback.onZoomOut();
                }
            }
        });
    }

    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
