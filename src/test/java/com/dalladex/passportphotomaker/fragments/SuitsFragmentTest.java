/*
 * Tests the suit step, one next past the erase step, where suits and hairstyles dress the photo.
 * Suit and hair items sit in containers whose child views are found by small integer ids. Men's
 * suit 3 and women's hair 2 are locked and show the watch-ad panel until the subscription
 * preference is set. The dressed result is decoded from temp_imgsuit.png in getResult() and
 * compared with the undressed one. The last test sends raw touch streams to the photo view and
 * reads its image matrix to check a drag, a clamp on far drags, and a pinch zoom.
 */
package com.dalladex.passportphotomaker.fragments;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dalladex.passportphotomaker.Screens;
import com.dalladex.passportphotomaker.activities.StepCountActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;

import static com.dalladex.passportphotomaker.activities.EraserTest.tap;
import static com.dalladex.passportphotomaker.activities.StepCountActivityTest.decode;
import static com.dalladex.passportphotomaker.activities.StepCountActivityTest.next;
import static com.dalladex.passportphotomaker.activities.StepCountActivityTest.openSteps;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SuitsFragmentTest {

    StepCountActivity steps;
    SuitsFragment suits;

    @Before
    public void openSuitStep() throws Exception {
        ShadowChoreographer.setPaused(true);
        steps = openSteps("passport");
        next(steps);
        suits = (SuitsFragment) steps.getSupportFragmentManager().findFragmentByTag("suit");
    }

    @Test
    public void suitTapsDressThePhotoAndTheResultShowsIt() throws Exception {
        // Decoded before any tap, this undressed image is the baseline for sameAs below.
        Bitmap plain = decode(new File(suits.getResult(), "temp_imgsuit.png"));
        // No suit drawable is set until an item is applied.
        assertNull(suits.suitView.getDrawable());
        suits.menSuitsContainer.findViewById(1).performClick();
        assertNotNull(suits.suitView.getDrawable());
        assertEquals(1, suits.appliedSuitId);

        suits.womenSuitsText.performClick();
        // Switching to women's suits swaps which scroll is visible.
        assertEquals(View.VISIBLE, suits.womenSuitsScroll.getVisibility());
        assertEquals(View.INVISIBLE, suits.menSuitsScroll.getVisibility());
        suits.womenSuitsContainer.findViewById(3).performClick();
        assertEquals(3, suits.appliedSuitId);
        // Applying a women's item also sets gender to women.
        assertEquals("women", suits.gender);

        // Idling lets the result file be rewritten before it is decoded.
        Screens.idle(200);
        Bitmap dressed = decode(new File(suits.getResult(), "temp_imgsuit.png"));
        // The output must keep photoWidth x photoHeight, so dressing does not resize it.
        assertEquals(suits.photoWidth, dressed.getWidth());
        assertEquals(suits.photoHeight, dressed.getHeight());
        assertFalse(dressed.sameAs(plain));
    }

    @Test
    public void hairstyleTapAddsOneStickerThatLaterTapsSwap() {
        tap(suits.bottomNav, 1);
        assertEquals(View.VISIBLE, suits.hairstylesLayout.getVisibility());
        assertEquals(View.INVISIBLE, suits.suitsLayout.getVisibility());
        // Layers are counted first so the test checks for one added sticker, not a total.
        int layers = suits.suitLayout.getChildCount();
        suits.menHairText.performClick();
        assertEquals(View.VISIBLE, suits.menHairScroll.getVisibility());
        suits.menHairContainer.findViewById(1).performClick();
        assertEquals(layers + 1, suits.suitLayout.getChildCount());
        suits.menHairContainer.findViewById(2).performClick();
        suits.womenHairText.performClick();
        suits.womenHairContainer.findViewById(1).performClick();
        // Three hair taps across both genders still leave one extra child, because later taps swap
        // the sticker instead of stacking more.
        assertEquals(layers + 1, suits.suitLayout.getChildCount());
        tap(suits.bottomNav, 1);
        assertEquals(View.INVISIBLE, suits.hairstylesLayout.getVisibility());
    }

    @Test
    public void lockedItemsAskForAnAdUnlessSubscribed() {
        suits.menSuitsContainer.findViewById(3).performClick();
        // A locked item opens the ad panel and applies nothing.
        assertEquals(View.VISIBLE, suits.watchAdLayout.getVisibility());
        assertNull(suits.suitView.getDrawable());
        suits.noThanksButton.performClick();
        // No thanks hides the panel again without applying the item.
        assertEquals(View.INVISIBLE, suits.watchAdLayout.getVisibility());
        suits.womenHairContainer.findViewById(2).performClick();
        assertEquals(View.VISIBLE, suits.watchAdLayout.getVisibility());
        suits.noThanksButton.performClick();

        // commit() makes the flag visible to the next click, so the same locked item then applies
        // directly with no panel.
        steps.getSharedPreferences("Passport_subscribePref", 0).edit().putBoolean("subscribePassport", true).commit();
        suits.menSuitsContainer.findViewById(3).performClick();
        assertEquals(3, suits.appliedSuitId);
        assertNotNull(suits.suitView.getDrawable());
        assertEquals(View.INVISIBLE, suits.watchAdLayout.getVisibility());
    }

    @Test
    public void photoFollowsDragAndPinch() {
        View photo = suits.photoView;
        long t = SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 130, 60, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 130, 60, 0));
        float[] moved = values(suits.photoView.getImageMatrix());
        // A drag from (100,100) to (130,60) must shift the matrix by (30, -40), within half a
        // pixel.
        assertEquals(30f, moved[Matrix.MTRANS_X], 0.5f);
        assertEquals(-40f, moved[Matrix.MTRANS_Y], 0.5f);

        // Far up and left at once: the centre of the 264x330 photo holds at (-200, -200), on both axes.
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_DOWN, 100, 100, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_MOVE, -900, -900, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, -900, -900, 0));
        float[] held = values(suits.photoView.getImageMatrix());
        // MTRANS is the top-left corner, so a centre held at -200 puts it half the size further
        // out: -200 - 132 and -200 - 165 for 264 x 330.
        assertEquals(-200 - 132f, held[Matrix.MTRANS_X], 0.5f);
        assertEquals(-200 - 165f, held[Matrix.MTRANS_Y], 0.5f);

        t += 100;
        // One finger goes down at 100, and then a second joins at 220, a spread of 120. Nine moves
        // widen the fingers to 150 either side, so the spread reaches 300, 2.5 times the start,
        // and the scale must pass 1.5.
        pinch(photo, t, MotionEvent.ACTION_DOWN, 1, 60);
        pinch(photo, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 60);
        for (int i = 1; i <= 9; i++) {
            pinch(photo, t + 10 + 20 * i, MotionEvent.ACTION_MOVE, 2, 60 + 10 * i);
        }
        assertTrue(values(suits.photoView.getImageMatrix())[Matrix.MSCALE_X] > 1.5f);
    }

    // ---- helpers ----

    static float[] values(Matrix matrix) {
        // Copies the nine matrix entries so Matrix.MTRANS_X and the other index constants can read
        // them.
        float[] v = new float[9];
        matrix.getValues(v);
        return v;
    }

    /** Fingers on a level line through (160, 200), half apart each side of it. */
    static void pinch(View view, long time, int action, int fingers, float half) {
        // Pointer ids are the indexes, and finger 0 is the left one at 160 - half; with one finger
        // only that point is sent.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? 160 - half : 160 + half;
            coords[i].y = 200;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Down time and event time are the same value, and for POINTER_DOWN the action carries the
        // pointer index in its upper bits.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, fingers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
