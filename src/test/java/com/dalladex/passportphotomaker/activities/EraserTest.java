/*
 * Drives the Eraser screen with real touch events and bottom-bar taps, then reads alpha straight
 * from the erase view's bitmap or from the file the screen saves. openEraser copies the sample
 * photo under the requested name and starts the screen the way its callers do. stroke turns image
 * coordinates into touch coordinates, and tap and alpha are the click and pixel probes. The static
 * offset is state shared between stroke and the tests, so openEraser sets it back to 100.
 */
package com.dalladex.passportphotomaker.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalladex.passportphotomaker.R;
import com.dalladex.passportphotomaker.Screens;
import com.dalladex.passportphotomaker.utils.EraseData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.dalladex.passportphotomaker.activities.StepCountActivityTest.copy;
import static com.dalladex.passportphotomaker.activities.StepCountActivityTest.decode;
import static com.dalladex.passportphotomaker.activities.StepCountActivityTest.photoDir;
import static com.dalladex.passportphotomaker.activities.StepCountActivityTest.samplePhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EraserTest {

    @Before
    public void pauseFrames() {
        // With the choreographer paused, frame callbacks run only when Screens.idle moves the
        // clock.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void erasingThenDoneReturnsTheEditedImageToStepCount() throws Exception {
        Eraser eraser = openEraser("manualErase", "temp_img_crop.png");
        // Position 1 of the tool bar is the erase tool: the 100→120 stroke along row 140 clears
        // (110,140), while the far corner (5,5) keeps full alpha.
        tap(eraser.bottomNav, 1);
        stroke(eraser, 100, 140, 120, 140);
        assertEquals(0, alpha(eraser, 110, 140));
        assertEquals(255, alpha(eraser, 5, 5));

        // Position 2 of the second bar is done: after an 1100 ms idle the screen finishes with
        // result 3 and the folder path as image_Uri, and the erased pixel is kept in
        // temp_img_crop.png.
        tap(eraser.bottomNav1, 2);
        Screens.idle(1100);
        assertEquals(3, shadowOf(eraser).getResultCode());
        assertEquals(photoDir().getAbsolutePath(), shadowOf(eraser).getResultIntent().getStringExtra("image_Uri"));
        assertTrue(eraser.isFinishing());
        Bitmap saved = decode(new File(photoDir(), "temp_img_crop.png"));
        assertEquals(0, saved.getPixel(110, 140) >>> 24);
        assertEquals(255, saved.getPixel(5, 5) >>> 24);
    }

    @Test
    public void toolsEraseRepairUndoRedoZoomAndAutoErase() throws Exception {
        Eraser eraser = openEraser("manualErase", "temp_img_crop.png");
        // Zoom is the starting tool: a touch erases nothing.
        stroke(eraser, 110, 140, 110, 140);
        assertEquals(255, alpha(eraser, 110, 140));

        tap(eraser.bottomNav, 1);
        assertEquals(View.VISIBLE, Eraser.smoothness_layout.getVisibility());
        stroke(eraser, 100, 140, 120, 140);
        assertEquals(0, alpha(eraser, 110, 140));
        // Position 0 of the second bar undoes the stroke and position 1 redoes it, so (110,140)
        // flips from 0 to 255 and back to 0.
        tap(eraser.bottomNav1, 0);
        assertEquals(255, alpha(eraser, 110, 140));
        tap(eraser.bottomNav1, 1);
        assertEquals(0, alpha(eraser, 110, 140));

        // Position 2 is repair: it hides the smoothness slider, and its stroke over the erased
        // line puts alpha back to 255.
        tap(eraser.bottomNav, 2);
        assertEquals(View.INVISIBLE, Eraser.smoothness_layout.getVisibility());
        stroke(eraser, 100, 140, 120, 140);
        assertEquals(255, alpha(eraser, 110, 140));

        // Auto erase clears, under a wide brush, only the colour first touched: the backdrop.
        tap(eraser.bottomNav, 0);
        assertEquals(View.VISIBLE, Eraser.threshold_layout.getVisibility());
        Eraser.seek_brush.setProgress(100);
        stroke(eraser, 60, 107, 60, 107);
        assertEquals(0, alpha(eraser, 30, 107));
        assertEquals(255, alpha(eraser, 100, 107));
    }

    @Test
    public void brushAndOffsetSlidersSizeAndPlaceTheBrush() throws Exception {
        Eraser eraser = openEraser("manualErase", "temp_img_crop.png");
        tap(eraser.bottomNav, 1);
        // At progress 0 a tap at (60,60) clears that pixel but not (60,75), so the smallest brush
        // reaches less than 15 px.
        Eraser.seek_brush.setProgress(0);
        stroke(eraser, 60, 60, 60, 60);
        assertEquals(0, alpha(eraser, 60, 60));
        assertEquals(255, alpha(eraser, 60, 75));
        // At progress 100 a tap at (160,60) clears (160,100), so the widest brush reaches at least
        // 40 px.
        Eraser.seek_brush.setProgress(100);
        stroke(eraser, 160, 60, 160, 60);
        assertEquals(0, alpha(eraser, 160, 100));

        // Offset 0 puts the brush 25 px (25 dp) above the finger instead of 100.
        Eraser.seek_brush.setProgress(0);
        Eraser.seek_offset.setProgress(0);
        // The helper has to match the slider: stroke adds offset to y, so with 25 the finger lands
        // 25 px below image row 200 and the brush acts on row 200.
        offset = 25;
        stroke(eraser, 60, 200, 60, 200);
        assertEquals(0, alpha(eraser, 60, 200));
    }

    @Test
    public void backgroundToggleSwapsTheBackdropAndClearsItsHighlight() throws Exception {
        Eraser eraser = openEraser("manualErase", "temp_img_crop.png");
        TextView label = eraser.findViewById(R.id.bg_color_text);
        int normal = eraser.getResources().getColor(R.color.defalut_color);
        // Position 4 toggles the backdrop; the label is highlighted at once and is back to the
        // normal colour within 400 ms.
        tap(eraser.bottomNav, 4);
        assertEquals(R.drawable.transparent_2, shadowOf(Eraser.rootLayout.getBackground()).getCreatedFromResId());
        assertEquals(eraser.getResources().getColor(R.color.selected_color), label.getCurrentTextColor());
        Screens.idle(400);
        assertEquals(normal, label.getCurrentTextColor());

        // A second toggle through the bg_color view swaps to the other transparent drawable and
        // clears the highlight again.
        eraser.findViewById(R.id.bg_color).performClick();
        assertEquals(R.drawable.transparent_1, shadowOf(Eraser.rootLayout.getBackground()).getCreatedFromResId());
        Screens.idle(400);
        assertEquals(normal, label.getCurrentTextColor());
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        Eraser eraser = openEraser("manualErase", "temp_img_crop.png");
        View ask = eraser.findViewById(R.id.exit_layout);
        // Back only shows the exit question; no hides it and keeps the screen, and yes finishes
        // it.
        eraser.onBackPressed();
        assertEquals(View.VISIBLE, ask.getVisibility());
        eraser.findViewById(R.id.no).performClick();
        assertEquals(View.INVISIBLE, ask.getVisibility());
        assertFalse(eraser.isFinishing());
        eraser.onBackPressed();
        eraser.findViewById(R.id.yes).performClick();
        assertTrue(eraser.isFinishing());
    }

    @Test
    public void doneButtonFromTheBorderStepHandsTheEditBackThroughEraseData() throws Exception {
        List<String> received = new ArrayList<>();
        // When the screen is opened from the border step, the edit comes back through this static
        // callback: done passes it the folder path once, and temp_img_main.png holds the erased
        // pixel.
        EraseData.myInterface = received::add;
        Eraser eraser = openEraser("borderEffects", "temp_img_main.png");
        tap(eraser.bottomNav, 1);
        stroke(eraser, 100, 140, 120, 140);

        eraser.findViewById(R.id.done_eraser).performClick();
        Screens.idle(600);
        assertEquals(List.of(photoDir().getAbsolutePath()), received);
        assertTrue(eraser.isFinishing());
        assertEquals(0, decode(new File(photoDir(), "temp_img_main.png")).getPixel(110, 140) >>> 24);
    }

    // ---- helpers ----

    /** The brush works this many px above the finger (the view's start value). */
    static float offset = 100;

    /** Eraser opened as its callers open it, on the sample photo saved under the given name. */
    public static Eraser openEraser(String from, String fileName) throws Exception {
        // The field is static and the brush-and-offset test sets it to 25, so each opening
        // restores the view's start value.
        offset = 100;
        // Puts the sample photo in the folder that image_Uri_Erase points to, under the name the
        // given step works on.
        copy(samplePhoto(), new File(photoDir(), fileName));
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, Eraser.class).putExtra("from", from)
                .putExtra("image_Uri_Erase", photoDir().getAbsolutePath()).putExtra("suitSelected", 0);
        Eraser eraser = Screens.open(Eraser.class, intent);
        Screens.idle(300);
        return eraser;
    }

    /** A finger drag whose brush runs from (x0,y0) to (x1,y1) in image pixels. */
    public static void stroke(Eraser eraser, float x0, float y0, float x1, float y1) {
        View view = eraser.eraseView;
        Bitmap image = eraser.eraseView.getBitmap();
        // dx and dy assume the bitmap is centred in the view, and dy also adds offset because the
        // brush acts offset px above the finger. For example, a view 40 px wider and 60 px taller
        // than the image, with offset 100, gives dx 20 and dy 130.
        float dx = (view.getWidth() - image.getWidth()) / 2f, dy = (view.getHeight() - image.getHeight()) / 2f + offset;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0 + dx, y0 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x1 + dx, y1 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1 + dx, y1 + dy, 0));
    }

    static int alpha(Eraser eraser, int x, int y) {
        // >>> 24 keeps the top byte of the ARGB int as 0..255 without sign extension: 0xFF000000
        // gives 255, not -1.
        return eraser.eraseView.getBitmap().getPixel(x, y) >>> 24;
    }

    /** Taps the item at the position of a bottom bar. */
    public static void tap(View bar, int position) {
        ((ViewGroup) bar).getChildAt(position).performClick();
    }
}
