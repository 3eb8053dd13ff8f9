/*
 * Feeds one four-event, two-finger stream to the move and rotate detectors, giving each event to
 * both in turn. The listeners record each focus delta and each rotation delta, so each list gets
 * one entry per MOVE event. DOWN and POINTER_DOWN produce no callbacks and only set the starting
 * points. The expected values are worked out from the finger positions below.
 */
package com.dalladex.passportphotomaker.gestureclasses;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GestureDetectorsTest {

    /**
     * EditActivity feeds every touch to both detectors and adds up what its listeners are given:
     * a two-finger drag reports the move of the fingers' midpoint and no turn; turning the second
     * finger a quarter clockwise around the first reports -90 degrees and the midpoint's move.
     */
    @Test
    public void twoFingersReportTheirMoveAndTurnSinceTheLastEvent() {
        Context context = RuntimeEnvironment.getApplication();
        List<PointF> moves = new ArrayList<>();
        List<Float> turns = new ArrayList<>();
        MoveGestureDetector move = new MoveGestureDetector(context, new MoveGestureDetector.SimpleOnMoveGestureListener() {
            @Override
            public boolean onMove(MoveGestureDetector detector) {
                moves.add(new PointF(detector.getFocusDelta().x, detector.getFocusDelta().y));
                return true;
            }
        });
        RotateGestureDetector rotate = new RotateGestureDetector(context, new RotateGestureDetector.SimpleOnRotateGestureListener() {
            @Override
            public boolean onRotate(RotateGestureDetector detector) {
                turns.add(detector.getRotationDegreesDelta());
                return true;
            }
        });

        // Event 3 moves both fingers by (10,20). Event 4 keeps finger 0 at (110,120) and swings
        // finger 1 from (210,120) to (110,220).
        MotionEvent[] events = {
                event(MotionEvent.ACTION_DOWN, 100, 100),
                event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100),
                event(MotionEvent.ACTION_MOVE, 110, 120, 210, 120),
                event(MotionEvent.ACTION_MOVE, 110, 120, 110, 220)};
        for (MotionEvent e : events) {
            move.onTouchEvent(e);
            rotate.onTouchEvent(e);
        }

        assertEquals(2, moves.size());
        // Both fingers move by (10,20), so the midpoint does too, and the finger line keeps its
        // direction, which gives a turn of 0.
        assertEquals(new PointF(10, 20), moves.get(0));
        // The midpoint goes from (160,120) to (110,170), a move of (-50, 50).
        assertEquals(new PointF(-50, 50), moves.get(1));
        assertEquals(2, turns.size());
        assertEquals(0f, turns.get(0), 0.01f);
        // The finger-0-to-finger-1 line turns from +x to +y, a quarter turn clockwise on a screen
        // with y pointing down, and it must be reported as -90.
        assertEquals(-90f, turns.get(1), 0.01f);
    }

    /** A touch of fingers at the given x, y pairs; pointer ids are their indexes. */
    private static MotionEvent event(int action, float... xy) {
        // Each pair of floats makes one pointer, so an odd trailing value is dropped.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Every event carries time 0.
        return MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
