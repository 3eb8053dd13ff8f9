/*
 * Moves, scales and rotates the touched view by setting its translation, scale and rotation
 * properties. Each time the number of fingers changes, begin() records the view's current
 * properties and the fingers' start point, span and angle. move() then sets each property to its
 * start value plus the change since then. Each event is first copied and mapped through the view's
 * matrix, and the copy is recycled once handled.
 */
package com.dalladex.passportphotomaker.MultiTouchClasses;

import android.view.MotionEvent;
import android.view.View;

/**
 * Lets the user drag a view with one finger and scale and rotate it with two. The result is kept
 * in the view's own translation, scale and rotation, so a new listener carries on from where the
 * last one left the view.
 */
public class MultiTouchListener implements View.OnTouchListener {

    private static final float MIN_SCALE = 0.2f;
    private static final float MAX_SCALE = 5f;

    /**
     * Tells whether the gesture since the last begin() uses two fingers; begin() sets it and
     * ACTION_DOWN resets it.
     */
    private boolean twoFingers;
    private float startFocusX, startFocusY;
    private float startSpan, startAngle;
    private float startTranslationX, startTranslationY;
    private float startScale, startRotation;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Work in the parent's coordinates: the view's own coordinates move with the transform
        // being changed.
        MotionEvent e = MotionEvent.obtain(event);
        e.transform(view.getMatrix());
        try {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    twoFingers = false;
                    begin(view, e, -1);
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    begin(view, e, -1);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Carry on with the fingers that stay.
                    begin(view, e, e.getActionIndex());
                    break;
                case MotionEvent.ACTION_MOVE:
                    move(view, e);
                    break;
                default:
                    break;
            }
        } finally {
            e.recycle();
        }
        return true;
    }

    /**
     * Uses the first two pointer indices other than skip. When no finger is left, nothing is
     * recorded and the previous start values stay.
     */
    private void begin(View view, MotionEvent e, int skip) {
        int first = -1, second = -1;
        for (int i = 0; i < e.getPointerCount(); i++) {
            if (i == skip) {
                continue;
            }
            if (first < 0) {
                first = i;
            } else if (second < 0) {
                second = i;
            }
        }
        if (first < 0) {
            return;
        }
        startTranslationX = view.getTranslationX();
        startTranslationY = view.getTranslationY();
        startScale = view.getScaleX();
        startRotation = view.getRotation();
        twoFingers = second >= 0;
        if (twoFingers) {
            startFocusX = (e.getX(first) + e.getX(second)) / 2f;
            startFocusY = (e.getY(first) + e.getY(second)) / 2f;
            startSpan = span(e, first, second);
            startAngle = angle(e, first, second);
        } else {
            startFocusX = e.getX(first);
            startFocusY = e.getY(first);
        }
    }

    private void move(View view, MotionEvent e) {
        // The midpoint's movement translates the view, the span ratio sets the scale, and the
        // angle change is added to the rotation. Example: start scale 2 with the span going from
        // 100 to 150 gives scale 3. Scaling needs a start span over 10 pixels, and the result
        // stays between 0.2 and 5.
        if (twoFingers && e.getPointerCount() >= 2) {
            float focusX = (e.getX(0) + e.getX(1)) / 2f;
            float focusY = (e.getY(0) + e.getY(1)) / 2f;
            view.setTranslationX(startTranslationX + focusX - startFocusX);
            view.setTranslationY(startTranslationY + focusY - startFocusY);
            if (startSpan > 10f) {
                float scale = startScale * span(e, 0, 1) / startSpan;
                scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
                view.setScaleX(scale);
                view.setScaleY(scale);
            }
            view.setRotation(startRotation + angle(e, 0, 1) - startAngle);
        } else if (!twoFingers) {
            view.setTranslationX(startTranslationX + e.getX(0) - startFocusX);
            view.setTranslationY(startTranslationY + e.getY(0) - startFocusY);
        }
    }

    private static float span(MotionEvent e, int i, int j) {
        return (float) Math.hypot(e.getX(j) - e.getX(i), e.getY(j) - e.getY(i));
    }

    /**
     * Returns the angle in degrees of the line from finger i to finger j, from atan2, so it lies
     * between -180 and 180.
     */
    private static float angle(MotionEvent e, int i, int j) {
        return (float) Math.toDegrees(Math.atan2(e.getY(j) - e.getY(i), e.getX(j) - e.getX(i)));
    }
}
