package com.dalladex.passportphotomaker.gestureclasses;

import android.content.Context;

/**
 * Reports a two-finger vertical push: how far the mean height of the first two fingers moved.
 * The gesture runs while at least two fingers are down.
 */
public class ShoveGestureDetector extends TwoFingerGestureDetector {

    /**
     * Extend this and override onShove. Returning true means the delta was used, so the next
     * delta is measured from this event.
     */
    public static class SimpleOnShoveGestureListener {
        public boolean onShove(ShoveGestureDetector detector) {
            return false;
        }
    }

    private final SimpleOnShoveGestureListener listener;

    public ShoveGestureDetector(Context context, SimpleOnShoveGestureListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected float measure(float x1, float y1, float x2, float y2) {
        return (y1 + y2) / 2f;
    }

    @Override
    protected float change(float previous, float current) {
        return current - previous;
    }

    @Override
    protected boolean report() {
        return listener != null && listener.onShove(this);
    }

    /**
     * Vertical movement of the two fingers since the last consumed event, in pixels (down is
     * positive).
     */
    public float getShovePixelsDelta() {
        return delta;
    }
}
