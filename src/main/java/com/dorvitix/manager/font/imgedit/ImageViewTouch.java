/*
 * Turns touch gestures into changes of the base class's suppMatrix. A pinch scales around the
 * fingers' focus point and a drag translates. After each change the view is given
 * getImageViewMatrix, which combines the change with the base fit. Flings do not move the image;
 * they are only passed to the listener.
 */
package com.dorvitix.manager.font.imgedit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * ImageViewTouchBase that the user can zoom (pinch) and move (drag), each when enabled, and that
 * reports flings to a listener.
 */
public class ImageViewTouch extends ImageViewTouchBase {

    public interface FlingListener {
        void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
    }

    private boolean scaleEnabled = true;
    private boolean scrollEnabled = true;
    private FlingListener flingListener;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public ImageViewTouch(Context context) {
        this(context, null);
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets the detector go on to report scroll and fling for
                // the gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!scrollEnabled || getDrawable() == null) {
                    return false;
                }
                // The distances are the previous position minus the current one, so they are
                // negated to make the image follow the finger.
                suppMatrix.postTranslate(-distanceX, -distanceY);
                setImageMatrix(getImageViewMatrix());
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (flingListener != null) {
                    flingListener.onFling(e1, e2, velocityX, velocityY);
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!scaleEnabled || getDrawable() == null) {
                    return false;
                }
                // Scaling about the focus point keeps the content under the fingers in place.
                // Factors multiply onto earlier zoom, so 1.1 twice gives 1.21.
                suppMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                setImageMatrix(getImageViewMatrix());
                return true;
            }
        });
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    public void setFlingListener(FlingListener listener) {
        flingListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // While a pinch is in progress, the drag detector is not fed, so the image does not also
        // shift.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Every touch is consumed, even when zoom and drag are disabled.
        return true;
    }
}
