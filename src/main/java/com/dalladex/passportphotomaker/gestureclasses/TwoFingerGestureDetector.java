package com.dalladex.passportphotomaker.gestureclasses;

import android.content.Context;
import android.view.MotionEvent;

/**
 * A gesture of the first two fingers: it runs while both are down and reports, on each move, the change of
 * one measure of the pair since the last consumed event.
 */
abstract class TwoFingerGestureDetector extends BaseGestureDetector {

    private int firstId, secondId;
    protected float delta;

    TwoFingerGestureDetector(Context context) {
        super(context);
    }

    /** The measure of the two fingers in this event, e.g. their angle or mean height. */
    protected abstract float measure(float x1, float y1, float x2, float y2);

    /** The change from the previous measure to the current one. */
    protected abstract float change(float previous, float current);

    /** Calls the listener; true means the delta was used, so the next one is measured from this event. */
    protected abstract boolean report();

    @Override
    protected void handleStartEvent(int eventAction, MotionEvent event) {
        if (eventAction == MotionEvent.ACTION_POINTER_DOWN && event.getPointerCount() >= 2) {
            reset();
            previousEvent = MotionEvent.obtain(event);
            updateEvents(event);
            timeDelta = 0;
            firstId = event.getPointerId(0);
            secondId = event.getPointerId(1);
            delta = 0;
            inProgress = true;
        }
    }

    @Override
    protected void handleInProgressEvent(int eventAction, MotionEvent event) {
        switch (eventAction) {
            case MotionEvent.ACTION_MOVE:
                updateEvents(event);
                float prev = measure(previousEvent);
                float curr = measure(currentEvent);
                if (Float.isNaN(prev) || Float.isNaN(curr)) {
                    delta = 0;
                    return;
                }
                delta = change(prev, curr);
                if (report()) {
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

    /** NaN when one of the two fingers is not in the event. */
    private float measure(MotionEvent e) {
        int i = e.findPointerIndex(firstId);
        int j = e.findPointerIndex(secondId);
        if (i < 0 || j < 0) {
            return Float.NaN;
        }
        return measure(e.getX(i), e.getY(i), e.getX(j), e.getY(j));
    }
}
