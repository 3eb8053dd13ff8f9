/*
 * Holds the shared state of touch gesture detectors: the current and previous MotionEvent copies,
 * their pressures and the time between them. onTouchEvent masks the action and sends it to
 * handleStartEvent until a subclass sets inProgress, and to handleInProgressEvent after that.
 * Subclasses call updateEvents to refresh the snapshots and reset to recycle them and end the
 * gesture.
 */
package com.dalladex.passportphotomaker.gestureclasses;

import android.content.Context;
import android.view.MotionEvent;

public abstract class BaseGestureDetector {

    protected final Context context;
    protected boolean inProgress;

    /**
     * These are owned copies from MotionEvent.obtain; reset recycles them, and they must not be
     * used after that.
     */
    protected MotionEvent previousEvent;
    protected MotionEvent currentEvent;

    protected float currentPressure;
    protected float previousPressure;
    protected long timeDelta;

    public BaseGestureDetector(Context context) {
        this.context = context;
    }

    protected abstract void handleStartEvent(int eventAction, MotionEvent event);

    protected abstract void handleInProgressEvent(int eventAction, MotionEvent event);

    protected void reset() {
        if (previousEvent != null) {
            previousEvent.recycle();
            previousEvent = null;
        }
        if (currentEvent != null) {
            currentEvent.recycle();
            currentEvent = null;
        }
        inProgress = false;
    }

    /**
     * Requires previousEvent to be non-null, because its time and pressure are read without a
     * check.
     */
    protected void updateEvents(MotionEvent event) {
        MotionEvent prevEvent = previousEvent; // Cache reference for later use

        if (currentEvent != null){
            currentEvent.recycle();
            currentEvent = null;
        }
        currentEvent = MotionEvent.obtain(event); // Obtain a copy of provided event

        // Diff time between this event and the previous one
        timeDelta = event.getEventTime() - prevEvent.getEventTime();

        currentPressure = event.getPressure(event.getActionIndex());
        previousPressure = prevEvent.getPressure(prevEvent.getActionIndex());
    }

    /**
     * Valid only while currentEvent is set, that is after updateEvents and before reset.
     */
    public long getEventTime() {
        return currentEvent.getEventTime();
    }

    public long getTimeDelta() {
        return timeDelta;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public boolean onTouchEvent(MotionEvent event) {

        final int eventAction = event.getAction();
        // Masking removes the pointer-index bits, so ACTION_POINTER_DOWN for the second finger is
        // compared as the plain action.
        final int action = eventAction & MotionEvent.ACTION_MASK;

        if (!inProgress) {
            handleStartEvent(action, event);
        } else {
            handleInProgressEvent(action, event);
        }
        // Always reports the event as consumed, whether or not a gesture was recognised.
        return true;
    }
}
