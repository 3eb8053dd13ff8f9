/*
 * Exercises the border-and-effects step of the StepCountActivity wizard through its bottom
 * navigation, where tab indexes 0 to 3 are erase, border, background colour and effects. Setup
 * pauses the Choreographer so frames run only when a test idles. It then opens the wizard from the
 * background-remover entry and moves one step on to reach the fragment tagged border. The tests
 * read the fragment's fields directly and decode the files it writes into its result folder, so
 * renaming those fields or files breaks them. The erase test follows the photo out to Eraser and
 * back into the preview.
 */
package com.dalladex.passportphotomaker.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.dalladex.passportphotomaker.R;
import com.dalladex.passportphotomaker.Screens;
import com.dalladex.passportphotomaker.activities.Eraser;
import com.dalladex.passportphotomaker.activities.StepCountActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;

import static com.dalladex.passportphotomaker.activities.EraserTest.stroke;
import static com.dalladex.passportphotomaker.activities.EraserTest.tap;
import static com.dalladex.passportphotomaker.activities.StepCountActivityTest.decode;
import static com.dalladex.passportphotomaker.activities.StepCountActivityTest.next;
import static com.dalladex.passportphotomaker.activities.StepCountActivityTest.openSteps;
import static com.dalladex.passportphotomaker.activities.StepCountActivityTest.photoDir;
import static com.dalladex.passportphotomaker.CustomPassport.FilterAdjustTest.drag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BorderAndEffectsFragmentTest {

    /**
     * These must equal the swatch colours exactly: RED is child 3 of the border colour row, GREEN
     * child 2 of the background row.
     */
    static final int RED = Color.parseColor("#d50000");
    static final int GREEN = Color.parseColor("#00C853");

    StepCountActivity steps;
    BorderAndEffectsFragment border;
    View nav;

    @Before
    public void openBorderStep() throws Exception {
        // With frames paused, posted frame callbacks and animations wait until a test idles the
        // clock.
        ShadowChoreographer.setPaused(true);
        // The background remover's photo reaches this step right after the erase step.
        steps = openSteps("bg");
        next(steps);
        border = (BorderAndEffectsFragment) steps.getSupportFragmentManager().findFragmentByTag("border");
        nav = border.getView().findViewById(R.id.bottomify_nav);
    }

    @Test
    public void borderColourAndWidthFrameTheResult() throws Exception {
        tap(nav, 1);
        assertEquals(View.VISIBLE, border.borderBar.getVisibility());
        // Border width starts at 15 and is applied as preview padding, so bar progress and padding
        // match one for one, e.g. 25 gives padding 25.
        assertEquals(15, border.borderBar.getProgress());
        assertEquals(15, border.previewImage.getPaddingLeft());
        ((ViewGroup) border.getView().findViewById(R.id.linear_color)).getChildAt(3).performClick();
        assertEquals(RED, ((ColorDrawable) border.borderColorView.getBackground()).getColor());
        border.borderBar.setProgress(25);
        assertEquals(25, border.previewImage.getPaddingTop());

        Screens.idle(200);
        // temp_imgBorder.png in getResult() is the framed output, and pixels 20 px in from two
        // opposite corners lie inside the 25 px border, so they must be RED, while the centre is
        // the photo.
        Bitmap result = decode(new File(border.getResult(), "temp_imgBorder.png"));
        assertEquals(RED, result.getPixel(20, 20));
        assertEquals(RED, result.getPixel(result.getWidth() - 20, result.getHeight() - 20));
        assertNotEquals(RED, result.getPixel(result.getWidth() / 2, result.getHeight() / 2));
    }

    @Test
    public void backgroundColourFillsBehindThePhoto() {
        tap(nav, 2);
        assertEquals(View.VISIBLE, border.bgColorScroll.getVisibility());
        ((ViewGroup) border.getView().findViewById(R.id.linear_bgcolor)).getChildAt(2).performClick();
        Bitmap backdrop = ((BitmapDrawable) border.bgColorView.getDrawable()).getBitmap();
        // The backdrop is a bitmap as wide as originalBitmap and filled with the chosen colour,
        // checked at its centre.
        assertEquals(GREEN, backdrop.getPixel(backdrop.getWidth() / 2, backdrop.getHeight() / 2));
        assertEquals(border.originalBitmap.getWidth(), backdrop.getWidth());
        // A second tap on the same tab hides the colour panel again.
        tap(nav, 2);
        assertEquals(View.INVISIBLE, border.bgColorScroll.getVisibility());
    }

    @Test
    public void brightnessContrastAndSaturationChangeThePreview() {
        tap(nav, 3);
        assertEquals(View.VISIBLE, border.effectsLayout.getVisibility());
        // The sample point is the middle column a third of the way down; the expected values below
        // clamp at 255 as a channel would.
        int x = border.originalBitmap.getWidth() / 2, y = border.originalBitmap.getHeight() / 3;
        int face = border.originalBitmap.getPixel(x, y);

        border.brightnessBar.setProgress(50);
        // At brightness progress 50 the expected green is the original plus 25, capped at 255,
        // within 2; e.g. 100 must read 125.
        assertEquals(Math.min(255, Color.green(face) + 25), Color.green(preview(x, y)), 2);
        border.contrastBar.setProgress(100);
        // With contrast at 100 the expected green is the original times 1.25 with no brightness
        // term, capped at 255, within 2; e.g. 100 gives 125.
        assertEquals(Math.min(255, Color.green(face) * 1.25f), Color.green(preview(x, y)), 2);
        border.saturationBar.setProgress(0);
        int grey = preview(x, y);
        // Saturation 0 must give grey, with red, green and blue equal within 1.
        assertEquals(Color.red(grey), Color.green(grey), 1);
        assertEquals(Color.green(grey), Color.blue(grey), 1);

        // Dragged as a user does, brightness down to 0 shows the same as saturation rebuilt on top of it.
        drag(border.contrastBar, 100);
        drag(border.brightnessBar, 0);
        int dark = preview(x, y);
        drag(border.saturationBar, 0);
        // Only green is compared, within 1.
        assertEquals(Color.green(preview(x, y)), Color.green(dark), 1);
    }

    @Test
    public void eraseRoundTripThroughEraserReplacesThePhoto() throws Exception {
        tap(nav, 0);
        Screens.idle(900);
        // Tab 0 must start Eraser with from set to borderEffects and the photo folder path, after
        // writing temp_img_main.png there.
        Intent request = Screens.started(steps);
        assertEquals(Eraser.class.getName(), request.getComponent().getClassName());
        assertEquals("borderEffects", request.getStringExtra("from"));
        assertEquals(photoDir().getAbsolutePath(), request.getStringExtra("image_Uri_Erase"));
        assertTrue(new File(photoDir(), "temp_img_main.png").isFile());

        Eraser eraser = Screens.open(Eraser.class, request);
        Screens.idle(300);
        tap(eraser.findViewById(R.id.bottomify_nav), 1);
        // Tab 1 of the first bar comes before the stroke from (100,140) to (120,140), and tab 2 of
        // the second bar after it must end Eraser.
        stroke(eraser, 100, 140, 120, 140);
        tap(eraser.findViewById(R.id.bottomify_nav1), 2);
        Screens.idle(1100);
        assertTrue(eraser.isFinishing());
        Bitmap shown = ((BitmapDrawable) border.previewImage.getDrawable()).getBitmap();
        // The stroke midpoint (110,140) in Eraser's 228 x 285 frame is scaled to the shown bitmap
        // and must be transparent, e.g. (220,280) on a 456 x 570 one; the corner (3,3) stays
        // opaque.
        assertEquals(0, shown.getPixel(shown.getWidth() * 110 / 228, shown.getHeight() * 140 / 285) >>> 24);
        assertEquals(255, shown.getPixel(3, 3) >>> 24);
    }

    /**
     * Reads one pixel of whatever bitmap the preview shows now, so each call sees the latest
     * effect.
     */
    int preview(int x, int y) {
        return ((BitmapDrawable) border.previewImage.getDrawable()).getBitmap().getPixel(x, y);
    }
}
