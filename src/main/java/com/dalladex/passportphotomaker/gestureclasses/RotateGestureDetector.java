package com.dalladex.passportphotomaker.gestureclasses;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Reports the turn of the line through the first two fingers. The gesture runs while at least
 * two fingers are down.
 */
public class RotateGestureDetector extends BaseGestureDetector {

    /**
     * Extend this and override onRotate. Returning true means the delta was used, so the next
     * delta is measured from this event.
     */
    public static class SimpleOnRotateGestureListener {
        public boolean onRotate(RotateGestureDetector detector) {
            return false;
        }
    }

    private final SimpleOnRotateGestureListener listener;
    private int firstId, secondId;
    private float rotationDelta;

    public RotateGestureDetector(Context context, SimpleOnRotateGestureListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void handleStartEvent(int eventAction, MotionEvent event) {
        if (eventAction == MotionEvent.ACTION_POINTER_DOWN && event.getPointerCount() >= 2) {
            reset();
            previousEvent = MotionEvent.obtain(event);
            updateEvents(event);
            timeDelta = 0;
            firstId = event.getPointerId(0);
            secondId = event.getPointerId(1);
            rotationDelta = 0;
            inProgress = true;
        }
    }

    @Override
    protected void handleInProgressEvent(int eventAction, MotionEvent event) {
        switch (eventAction) {
            case MotionEvent.ACTION_MOVE:
                updateEvents(event);
                float prev = angle(previousEvent);
                float curr = angle(currentEvent);
                if (Float.isNaN(prev) || Float.isNaN(curr)) {
                    rotationDelta = 0;
                    return;
                }
                float delta = prev - curr;
                // Keep the shortest turn, so crossing the +-180 line gives no jump.
                while (delta > 180f) {
                    delta -= 360f;
                }
                while (delta < -180f) {
                    delta += 360f;
                }
                rotationDelta = delta;
                if (listener != null && listener.onRotate(this)) {
                    previousEvent.recycle();
                    previousEvent = MotionEvent.obtain(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int lifted = event.getPointerId(event.getActionIndex());
                if (lifted == firstId || lifted == secondId) {
                    reset();
                }
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                reset();
                break;
        }
    }

    /**
     * Angle in degrees of the line from the first to the second finger, or NaN when one of them
     * is not in the event.
     */
    private float angle(MotionEvent e) {
        int i = e.findPointerIndex(firstId);
        int j = e.findPointerIndex(secondId);
        if (i < 0 || j < 0) {
            return Float.NaN;
        }
        return (float) Math.toDegrees(Math.atan2(e.getY(j) - e.getY(i), e.getX(j) - e.getX(i)));
    }

    /**
     * Turn since the last consumed event in degrees: the previous angle minus the current one,
     * so a clockwise turn on screen gives a negative value.
     */
    public float getRotationDegreesDelta() {
        return rotationDelta;
    }
}
