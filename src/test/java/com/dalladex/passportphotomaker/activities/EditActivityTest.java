/*
 * Checks the editor screen on a 400x800 px mdpi window, where 1 dp is 1 px: drag, pinch and
 * two-finger turn change the photo's image matrix, a drag is held near the left and top edges, a
 * background colour fills behind the photo, save returns the photo and colour, and the eraser
 * round trip reloads the returned image. touch builds multi-pointer MotionEvents on a private
 * clock and twoFingers chains them into a full gesture, while matrix reads the nine matrix values
 * the assertions use. MyApplicationClass keeps the colour and its index in static fields, so
 * @Before resets them for every test.
 */
package com.dalladex.passportphotomaker.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dalladex.passportphotomaker.R;
import com.dalladex.passportphotomaker.Screens;
import com.dalladex.passportphotomaker.utils.MyApplicationClass;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import static com.dalladex.passportphotomaker.activities.ImageselectionTest.capturedPhotoDir;
import static com.dalladex.passportphotomaker.activities.ImageselectionTest.file;
import static com.dalladex.passportphotomaker.activities.ImageselectionTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-mdpi")
public class EditActivityTest {

    @Before
    public void pauseFrames() {
        // Frame callbacks no longer run by themselves, so nothing frame-driven changes the matrix
        // between the test's events.
        ShadowChoreographer.setPaused(true);
        MyApplicationClass.isFirstTime = true;
        MyApplicationClass.pos = 0;
        // The first background assertion expects this colour, 0xFF2196F3.
        MyApplicationClass.color = "#2196F3";
    }

    /** Opens the editor as Imageselection's background tool does, without a suit. */
    static EditActivity openEditor() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra("image_uri", capturedPhotoDir()).putExtra("suitSelected", 0);
        EditActivity edit = Screens.open(EditActivity.class, i);
        Screens.idle(100);
        return edit;
    }

    /**
     * Values come in android.graphics.Matrix order, read with the MSCALE_X, MTRANS_X and similar
     * indices.
     */
    static float[] matrix(EditActivity edit) {
        float[] v = new float[9];
        edit.mainImageView.getImageMatrix().getValues(v);
        return v;
    }

    /**
     * Each test instance has its own event clock; touch advances it 20 ms before each event.
     */
    private long time = SystemClock.uptimeMillis();

    /** Sends one event with the given fingers (x, y pairs) to the photo. */
    private void touch(View v, int action, float... xy) {
        // Pointer ids 0 to n - 1 match the pointer indices.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        time += 20;
        // downTime equals eventTime, with no meta or button state, precision 1 and device, edge,
        // source and flags all 0.
        v.dispatchTouchEvent(MotionEvent.obtain(time, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Two fingers go down at a and b, move in steps to a2 and b2, and lift. */
    private void twoFingers(View v, float ax, float ay, float bx, float by, float ax2, float ay2, float bx2, float by2) {
        touch(v, MotionEvent.ACTION_DOWN, ax, ay);
        // Pointer index 1 in the action marks the second finger as the one going down; the event
        // carries both.
        touch(v, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), ax, ay, bx, by);
        for (int s = 1; s <= 10; s++) {
            float f = s / 10f;
            // f runs 0.1 to 1.0, so the last move lands on a2 and b2.
            touch(v, MotionEvent.ACTION_MOVE, ax + (ax2 - ax) * f, ay + (ay2 - ay) * f, bx + (bx2 - bx) * f, by + (by2 - by) * f);
        }
        touch(v, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), ax2, ay2, bx2, by2);
        // After the second finger lifts, the final up carries only the first.
        touch(v, MotionEvent.ACTION_UP, ax2, ay2);
    }

    @Test
    public void dragMovesThePhoto() throws Exception {
        EditActivity edit = openEditor();
        // The 280x350 capture is fitted into 400 x (800 - 125 dp): 400x500, placed at the top left.
        assertEquals(400, edit.editBitmap.getWidth());
        // Translation 0 puts the photo's left edge at the view's left.
        assertEquals(0f, matrix(edit)[Matrix.MTRANS_X], 0.01f);

        View photo = edit.mainImageView;
        touch(photo, MotionEvent.ACTION_DOWN, 100, 100);
        for (int s = 1; s <= 5; s++) {
            touch(photo, MotionEvent.ACTION_MOVE, 100 + 8 * s, 100 + 6 * s);
        }
        touch(photo, MotionEvent.ACTION_UP, 140, 130);

        // Five moves of (8, 6) add up to (40, 30), and the translation follows the finger one to
        // one.
        assertEquals(40f, matrix(edit)[Matrix.MTRANS_X], 0.01f);
        assertEquals(30f, matrix(edit)[Matrix.MTRANS_Y], 0.01f);
    }

    @Test
    public void dragStopsTenPixelsPastTheLeftEdge() throws Exception {
        EditActivity edit = openEditor();
        View photo = edit.mainImageView;
        touch(photo, MotionEvent.ACTION_DOWN, 200, 100);
        // A single move of 400 px to the left.
        touch(photo, MotionEvent.ACTION_MOVE, -200, 100);
        touch(photo, MotionEvent.ACTION_UP, -200, 100);

        // The photo's centre (focus) is held at x = -10, so its left edge is at -10 - 400 / 2.
        assertEquals(-210f, matrix(edit)[Matrix.MTRANS_X], 0.01f);

        // Up and left at once: the top edge holds as well, at y = -10 - 500 / 2.
        touch(photo, MotionEvent.ACTION_DOWN, 200, 400);
        // One move of (-400, -800), past both edges.
        touch(photo, MotionEvent.ACTION_MOVE, -200, -400);
        touch(photo, MotionEvent.ACTION_UP, -200, -400);
        assertEquals(-210f, matrix(edit)[Matrix.MTRANS_X], 0.01f);
        // -260 = -10 - 500 / 2.
        assertEquals(-260f, matrix(edit)[Matrix.MTRANS_Y], 0.01f);
    }

    @Test
    public void pinchScalesThePhoto() throws Exception {
        EditActivity edit = openEditor();
        // Both fingers stay on y = 250 and spread symmetrically about x = 200.
        twoFingers(edit.mainImageView, 100, 250, 300, 250, 0, 250, 400, 250);

        // The fingers spread from 200 to 400 px apart; the detector starts counting at its first step (240 px).
        float[] m = matrix(edit);
        assertEquals(400f / 240f, m[Matrix.MSCALE_X], 0.01f);
        // Equal x and y scale: the pinch scales without stretching.
        assertEquals(m[Matrix.MSCALE_X], m[Matrix.MSCALE_Y], 0.001f);
    }

    @Test
    public void twoFingerTurnRotatesThePhoto() throws Exception {
        EditActivity edit = openEditor();
        // The line between the fingers turns from horizontal to vertical: a quarter turn clockwise.
        twoFingers(edit.mainImageView, 100, 250, 300, 250, 200, 150, 200, 350);

        float[] m = matrix(edit);
        // For a matrix that scales by s and turns by an angle a, MSCALE_X = s cos a and MSKEW_Y =
        // s sin a, so atan2 gives a whatever the scale.
        double degrees = Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X]));
        // Five degrees of slack allow for the gesture's stepping.
        assertEquals(90.0, degrees, 5.0);
    }

    @Test
    public void twoFingerShoveLeavesThePhotoOpaque() throws Exception {
        EditActivity edit = openEditor();
        // Both fingers move up 100 px together, with no change in spread or angle.
        twoFingers(edit.mainImageView, 100, 300, 300, 300, 100, 200, 300, 200);

        // Alpha must be exactly 1 after the move.
        assertEquals(1f, edit.mainImageView.getAlpha(), 0f);
    }

    @Test
    public void backgroundColourFillsBehindThePhoto() throws Exception {
        EditActivity edit = openEditor();
        edit.findViewById(R.id.bgcolor).performClick();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.color_scrollview).getVisibility());
        assertEquals(0xFF2196F3, background(edit));

        edit.findViewById(R.id.shadow_color3).performClick();
        assertEquals(0xFF00C853, background(edit));
        assertEquals("#00C853", MyApplicationClass.color);
        assertEquals(3, MyApplicationClass.pos);
    }

    static int background(EditActivity edit) {
        // The background must be a ColorDrawable, or the cast throws.
        return ((ColorDrawable) edit.findViewById(R.id.image).getBackground()).getColor();
    }

    @Test
    public void saveReturnsThePhotoAndTheColour() throws Exception {
        EditActivity edit = openEditor();
        edit.findViewById(R.id.bgcolor).performClick();
        edit.findViewById(R.id.shadow_color2).performClick();
        // The share button saves here; the wait lets the save finish and the result be set.
        edit.findViewById(R.id.share).performClick();
        Screens.idle(1100);

        assertEquals(5, shadowOf(edit).getResultCode());
        Intent result = shadowOf(edit).getResultIntent();
        // Swatch 2 is returned as the string #000000.
        assertEquals("#000000", result.getStringExtra("bg_color"));
        Bitmap saved = file(result.getStringExtra("image_Uri"), "temp_img.png");
        assertEquals(400, saved.getWidth());
        // The saved photo keeps the editor's 400x500 size.
        assertEquals(500, saved.getHeight());
        // The colour strip adds a 5 px frame, which stays transparent: the colour travels apart.
        assertEquals(0, saved.getPixel(2, 2) >>> 24);
        assertTrue(edit.isFinishing());
    }

    @Test
    public void eraseRoundTripHandsTheEraserItsFileAndReloadsTheResult() throws Exception {
        EditActivity edit = openEditor();
        edit.findViewById(R.id.eraser).performClick();
        Screens.idle(1100);
        Intent request = Screens.started(edit);
        assertEquals(Eraser.class.getName(), request.getComponent().getClassName());
        assertEquals("manualErase", request.getStringExtra("from"));
        // The eraser receives the current 400 px wide photo as temp_img_crop.png.
        assertEquals(400, file(request.getStringExtra("image_Uri_Erase"), "temp_img_crop.png").getWidth());

        Activity eraser = Screens.follow(request);
        eraser.findViewById(R.id.done_eraser).performClick();
        Screens.idle(1000);
        // The eraser finishes with code 3, which is handed back to the editor below as the result
        // of the original request.
        assertEquals(3, shadowOf(eraser).getResultCode());
        Bitmap before = edit.editBitmap;
        shadowOf(edit).receiveResult(request, 3, shadowOf(eraser).getResultIntent());

        assertNotSame(before, edit.editBitmap);
        assertEquals(400, edit.editBitmap.getWidth());
        // The editor both replaces its bitmap and shows the new one in the photo view.
        assertSame(edit.editBitmap, shown(edit.mainImageView));
    }
}
