/*
 * Checks the free-hand crop screen: a traced closed outline is cut out, trimmed to its bounding
 * box and returned with result code 2; a trace of too few points gives a toast and keeps the
 * screen open; and the mask also closes an open outline. trace feeds touch events into the first
 * child of the crop_it container, which records them in the static FreeCropView.points list that
 * FinalImage reads. That list is static, so a test that fills it by hand clears it first.
 */
package com.dalladex.passportphotomaker.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dalladex.passportphotomaker.R;
import com.dalladex.passportphotomaker.Screens;
import com.dalladex.passportphotomaker.utils.FreeCropView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static com.dalladex.passportphotomaker.activities.ImageselectionTest.capturedPhotoDir;
import static com.dalladex.passportphotomaker.activities.ImageselectionTest.file;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropViewTest {

    /** Opens the crop screen as Imageselection's crop button does, without a suit. */
    static CropView openCrop() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CropView.class)
                .putExtra("image_Uri_Crop", capturedPhotoDir()).putExtra("suitSelected", 0);
        CropView crop = Screens.open(CropView.class, i);
        Screens.idle(100);
        return crop;
    }

    /** Traces a closed outline through the given corners (x, y pairs), ten steps per side, and lifts. */
    static void trace(CropView crop, int... xy) {
        View tracer = ((ViewGroup) crop.findViewById(R.id.crop_it)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // Each event gets metaState 0; the down event lands on the first corner.
        tracer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int c = 1; c <= xy.length / 2; c++) {
            int fx = xy[2 * (c - 1)], fy = xy[2 * (c - 1) + 1];
            // The modulo wraps the last side back to the first corner: for three corners (six
            // values), side 3 runs from xy[4], xy[5] to xy[0], xy[1].
            int tx = xy[(2 * c) % xy.length], ty = xy[(2 * c + 1) % xy.length];
            for (int s = 1; s <= 10; s++) {
                // Event time advances 10 ms per move, and the float division puts step 10 exactly
                // on the next corner.
                tracer.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE,
                        fx + (tx - fx) * s / 10f, fy + (ty - fy) * s / 10f, 0));
            }
        }
        // Lifting at the first corner leaves the traced outline closed.
        tracer.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, xy[0], xy[1], 0));
    }

    @Test
    public void tracedOutlineIsCutOutAndTrimmed() throws Exception {
        CropView crop = openCrop();
        // A copy of the photo is kept before cropping, to compare pixels against the cut-out.
        Bitmap photo = crop.sourceBitmap.copy(Bitmap.Config.ARGB_8888, false);
        // Corners (60, 80), (200, 80) and (60, 280) give a box of 200 - 60 = 140 by 280 - 80 =
        // 200.
        trace(crop, 60, 80, 200, 80, 60, 280);
        crop.findViewById(R.id.done).performClick();
        Screens.idle(1100);

        // Result code 2 and the image_Uri extra are what the caller of the crop screen receives.
        assertEquals(2, shadowOf(crop).getResultCode());
        Bitmap cut = file(shadowOf(crop).getResultIntent().getStringExtra("image_Uri"), "temp_img.png");
        // Trimmed to the triangle's box from (60, 80), not from the screen's corner.
        assertEquals(140, cut.getWidth());
        assertEquals(200, cut.getHeight());
        // Cut pixel (20, 20) is photo pixel (60 + 20, 80 + 20), which lies inside the triangle, so
        // it keeps its colour.
        assertEquals(photo.getPixel(80, 100), cut.getPixel(20, 20));
        // Cut pixel (130, 190) is photo pixel (190, 270); there the slanted side is near x = 67,
        // so the pixel is outside and its alpha, the top byte, is 0.
        assertEquals(0, cut.getPixel(130, 190) >>> 24);
        assertTrue(crop.isFinishing());
    }

    @Test
    public void aTraceOfTenPointsOrFewerAsksToCropAgain() throws Exception {
        CropView crop = openCrop();
        // Twenty moves along sides only 2 px long.
        trace(crop, 60, 80, 62, 80);
        assertTrue(FreeCropView.points.size() <= 10);
        crop.findViewById(R.id.done).performClick();
        Screens.idle(1100);

        assertEquals("Please crop it", ShadowToast.getTextOfLatestToast());
        // The failed check also empties the point list, so the next trace starts fresh.
        assertEquals(0, FreeCropView.points.size());
        assertFalse(crop.isFinishing());
    }

    @Test
    public void theMaskFollowsTheTracedPointsEvenWhenTheOutlineIsLeftOpen() throws Exception {
        CropView crop = openCrop();
        // A trace that ends away from where it began: the mask closes it from its last point to its first.
        FreeCropView.points.clear();
        // Eleven points along the top from (60, 80) to (200, 80).
        for (int s = 0; s <= 10; s++) {
            FreeCropView.points.add(new Point(60 + 14 * s, 80));
        }
        // Ten points down the slant, ending at (60, 280), which is not the first point.
        for (int s = 1; s <= 10; s++) {
            FreeCropView.points.add(new Point(200 - 14 * s, 80 + 20 * s));
        }
        // FinalImage is called directly, skipping the done button and its worker.
        Bitmap cut = crop.FinalImage(true);

        assertEquals(140, cut.getWidth());
        assertEquals(200, cut.getHeight());
    }
}
