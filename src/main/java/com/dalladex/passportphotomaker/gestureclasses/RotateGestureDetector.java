package com.dalladex.passportphotomaker.gestureclasses;

import android.content.Context;

/**
 * Reports the turn of the line through the first two fingers. The gesture runs while at least
 * two fingers are down.
 */
public class RotateGestureDetector extends TwoFingerGestureDetector {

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

    public RotateGestureDetector(Context context, SimpleOnRotateGestureListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected float measure(float x1, float y1, float x2, float y2) {
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }

    @Override
    protected float change(float previous, float current) {
        float turn = previous - current;
        // Keep the shortest turn, so crossing the +-180 line gives no jump.
        while (turn > 180f) {
            turn -= 360f;
        }
        while (turn < -180f) {
            turn += 360f;
        }
        return turn;
    }

    @Override
    protected boolean report() {
        return listener != null && listener.onRotate(this);
    }

    /**
     * Turn since the last consumed event in degrees: the previous angle minus the current one,
     * so a clockwise turn on screen gives a negative value.
     */
    public float getRotationDegreesDelta() {
        return delta;
    }
}
