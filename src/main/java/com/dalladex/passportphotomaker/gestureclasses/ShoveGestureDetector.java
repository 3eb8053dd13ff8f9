package com.dalladex.passportphotomaker.gestureclasses;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Reports a two-finger vertical push: how far the mean height of the first two fingers moved.
 * The gesture runs while at least two fingers are down.
 */
public class ShoveGestureDetector extends BaseGestureDetector {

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
    private int firstId, secondId;
    private float shoveDelta;

    public ShoveGestureDetector(Context context, SimpleOnShoveGestureListener listener) {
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
            shoveDelta = 0;
            inProgress = true;
        }
    }

    @Override
    protected void handleInProgressEvent(int eventAction, MotionEvent event) {
        switch (eventAction) {
            case MotionEvent.ACTION_MOVE:
                updateEvents(event);
                float prev = meanY(previousEvent);
                float curr = meanY(currentEvent);
                if (Float.isNaN(prev) || Float.isNaN(curr)) {
                    shoveDelta = 0;
                    return;
                }
                shoveDelta = curr - prev;
                if (listener != null && listener.onShove(this)) {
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

    private float meanY(MotionEvent e) {
        int i = e.findPointerIndex(firstId);
        int j = e.findPointerIndex(secondId);
        if (i < 0 || j < 0) {
            return Float.NaN;
        }
        return (e.getY(i) + e.getY(j)) / 2f;
    }

    /**
     * Vertical movement of the two fingers since the last consumed event, in pixels (down is
     * positive).
     */
    public float getShovePixelsDelta() {
        return shoveDelta;
    }
}
