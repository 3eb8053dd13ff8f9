package com.dalladex.passportphotomaker.gestureclasses;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Reports how far the focus (the mean of the fingers on screen) moved, for one or more fingers.
 * The gesture starts on the first finger down and ends when the last finger lifts.
 */
public class MoveGestureDetector extends BaseGestureDetector {

    /**
     * Extend this and override onMove. Returning true means the delta was used, so the next
     * delta is measured from this event; false lets the movement add up.
     */
    public static class SimpleOnMoveGestureListener {
        public boolean onMove(MoveGestureDetector detector) {
            return false;
        }
    }

    private final SimpleOnMoveGestureListener listener;
    private final PointF focusDelta = new PointF();

    public MoveGestureDetector(Context context, SimpleOnMoveGestureListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void handleStartEvent(int eventAction, MotionEvent event) {
        if (eventAction == MotionEvent.ACTION_DOWN || eventAction == MotionEvent.ACTION_POINTER_DOWN) {
            reset();
            previousEvent = MotionEvent.obtain(event);
            updateEvents(event);
            timeDelta = 0;
            focusDelta.set(0, 0);
            inProgress = true;
        }
    }

    @Override
    protected void handleInProgressEvent(int eventAction, MotionEvent event) {
        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
                // A new sequence without an end to the old one: start again.
                reset();
                handleStartEvent(eventAction, event);
                break;
            case MotionEvent.ACTION_MOVE:
                updateEvents(event);
                PointF prev = focus(previousEvent);
                PointF curr = focus(currentEvent);
                focusDelta.set(curr.x - prev.x, curr.y - prev.y);
                if (listener != null && listener.onMove(this)) {
                    previousEvent.recycle();
                    previousEvent = MotionEvent.obtain(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // The set of fingers changes, so the focus jumps: measure again from here.
                previousEvent.recycle();
                previousEvent = MotionEvent.obtain(event);
                focusDelta.set(0, 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                reset();
                break;
        }
    }

    /**
     * Mean position of the fingers that stay down (a finger lifting in this event is left out).
     */
    private static PointF focus(MotionEvent e) {
        int count = e.getPointerCount();
        int skip = (e.getActionMasked() == MotionEvent.ACTION_POINTER_UP) ? e.getActionIndex() : -1;
        float sumX = 0, sumY = 0;
        int n = 0;
        for (int i = 0; i < count; i++) {
            if (i == skip) {
                continue;
            }
            sumX += e.getX(i);
            sumY += e.getY(i);
            n++;
        }
        if (n == 0) {
            return new PointF(e.getX(), e.getY());
        }
        return new PointF(sumX / n, sumY / n);
    }

    /**
     * Movement of the focus since the last consumed event, in pixels.
     */
    public PointF getFocusDelta() {
        return focusDelta;
    }
}
