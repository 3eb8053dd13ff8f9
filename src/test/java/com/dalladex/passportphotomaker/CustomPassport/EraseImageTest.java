/*
 * Robolectric tests that drive the EraseImage screen through its buttons, sliders and finger
 * strokes, then check the erase view's bitmap, the tool layouts' visibility, the result intent and
 * the file the screen writes. Before each test, images() writes a photo and its cut-out into the
 * app's private "PassportPhotoMaker" directory and stores that directory in dir. open() can only
 * run after that, because its intent carries that directory. Each test then checks pixels by their
 * alpha or against the SUBJECT colour.
 */
package com.dalladex.passportphotomaker.CustomPassport;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.dalladex.passportphotomaker.R;
import com.dalladex.passportphotomaker.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes Bitmap drawing real, so the getPixel reads return what the screen
 * actually painted.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EraseImageTest {

    /**
     * Opaque blue that later checks compare exactly, so it must survive the PNG round trip
     * unchanged.
     */
    private static final int SUBJECT = Color.rgb(40, 60, 160);
    /**
     * Set anew by images() before every test; both intent extras and every file read or written
     * resolve against it.
     */
    private File dir;

    @Before
    public void images() throws IOException {
        // Frames only as the clock is idled: the ad button's endless shake would otherwise keep idling forever.
        ShadowChoreographer.setPaused(true);
        // The original: a blue subject on grey; the cut: the same subject on a transparent background.
        dir = RuntimeEnvironment.getApplication().getDir("PassportPhotoMaker", Context.MODE_PRIVATE);
        // Both images are 300 x 400, the 3:4 shape that the factor at the end of the first test is
        // computed from.
        Bitmap original = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        original.eraseColor(Color.LTGRAY);
        // Left transparent except for the subject rectangle, so a pixel such as (2, 2) is expected
        // to have alpha 0 even after saving.
        Bitmap cut = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        // The subject covers x 60..239 and y 80..319, so it holds the centre (150, 200) and the
        // quarter point (75, 100) that later checks sample.
        for (int y = 80; y < 320; y++) {
            for (int x = 60; x < 240; x++) {
                original.setPixel(x, y, SUBJECT);
                cut.setPixel(x, y, SUBJECT);
            }
        }
        // The eraser file is also the one the screen overwrites on done, which is why the first
        // test decodes it again afterwards.
        write(original, "temp_img_ori.png");
        write(cut, "temp_img_eraser.png");
    }

    /**
     * PNG at quality 100 is lossless, so exact colour checks stay valid; try-with-resources closes
     * the stream even if compress throws.
     */
    private void write(Bitmap bitmap, String name) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Both extras carry the directory rather than a file; the two images are told apart only by
     * their file names inside it.
     */
    private EraseImage open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EraseImage.class)
                .putExtra("imagePath", dir.getAbsolutePath())
                .putExtra("cutPath", dir.getAbsolutePath());
        EraseImage screen = Screens.open(EraseImage.class, intent);
        Screens.idle(200);
        return screen;
    }

    /** Drags the finger across the middle of the view; the brush works OffsetDistance (100 px) above the finger. */
    private static void stroke(View view) {
        // Putting the finger 100 px below the middle lands the brush on the view's centre, which
        // is the pixel centreAlpha samples.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f + 100;
        long t = SystemClock.uptimeMillis();
        // Sent through dispatchTouchEvent so any touch listener on the view gets the DOWN, MOVE,
        // UP sequence, 10 ms apart, as from a real finger.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - 10, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + 10, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + 10, y, 0));
    }

    /**
     * Returns 0 where the stroke erased and 255 where the cut is still opaque.
     */
    private static int centreAlpha(Bitmap bitmap) {
        return Color.alpha(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
    }

    @Test
    public void erasesUndoesRedoesAndReturnsTheSavedCut() throws IOException {
        EraseImage screen = open();
        // The eraser tool must be chosen before the stroke, otherwise the touches are not expected
        // to erase.
        screen.findViewById(R.id.eraser).performClick();
        stroke(screen.eraseView);
        assertEquals(0, centreAlpha(screen.eraseView.getBitmap()));

        screen.findViewById(R.id.undo).performClick();
        assertEquals(255, centreAlpha(screen.eraseView.getBitmap()));
        screen.findViewById(R.id.redo).performClick();
        assertEquals(0, centreAlpha(screen.eraseView.getBitmap()));

        screen.findViewById(R.id.done_eraser).performClick();
        Screens.idle(600);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(dir.getAbsolutePath(), shadowOf(screen).getResultIntent().getStringExtra("image_Uri_eraser"));
        assertTrue(screen.isFinishing());

        // Written at the size the screen fitted it to: screen width x (height - 120 dp), keeping 3:4.
        DisplayMetrics m = screen.getResources().getDisplayMetrics();
        // E.g. at 320 x 470 px and density 1: min(320 / 300 = 1.067, (470 - 120) / 400 = 0.875) =
        // 0.875, so the saved file should be 262 x 350.
        float factor = Math.min(m.widthPixels / 300f, (m.heightPixels - 120 * m.density) / 400f);
        Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(new File(dir, "temp_img_eraser.png")));
        // The int cast truncates, as in (int) (300 * 0.875) = 262, so the expected sizes round
        // down.
        assertEquals((int) (300 * factor), saved.getWidth());
        assertEquals((int) (400 * factor), saved.getHeight());
        assertEquals(0, centreAlpha(saved));
        // In a 262 x 350 image the quarter point (65, 87) maps back to about (74, 99) in the
        // original, which lies inside the subject rectangle.
        assertEquals(SUBJECT, saved.getPixel(saved.getWidth() / 4, saved.getHeight() / 4));
        assertEquals(0, Color.alpha(saved.getPixel(2, 2)));
    }

    @Test
    public void eachToolShowsItsOwnSlidersAndTheBackgroundToggles() {
        EraseImage screen = open();
        // The three slider rows are kept so that each tool click below can be checked against what
        // it shows or hides.
        View threshold = screen.threshold_layout, brush = screen.brush_offset_layout, smooth = screen.smoothness_layout;

        screen.findViewById(R.id.auto_eraser).performClick();
        assertEquals(View.VISIBLE, threshold.getVisibility());
        assertEquals(View.VISIBLE, brush.getVisibility());
        assertEquals(View.INVISIBLE, smooth.getVisibility());
        screen.findViewById(R.id.eraser).performClick();
        assertEquals(View.INVISIBLE, threshold.getVisibility());
        assertEquals(View.VISIBLE, smooth.getVisibility());
        screen.findViewById(R.id.repair).performClick();
        assertEquals(View.VISIBLE, brush.getVisibility());
        assertEquals(View.INVISIBLE, smooth.getVisibility());
        screen.findViewById(R.id.zoom).performClick();
        assertEquals(View.INVISIBLE, brush.getVisibility());
        // Zoom mode is also recorded on the erase view itself, not only in the visible sliders.
        assertTrue(screen.eraseView.zoomState);

        // Each click swaps the screen background between two checkerboard drawables;
        // getCreatedFromResId tells which resource each drawable came from.
        ImageButton background = screen.findViewById(R.id.bg_color);
        background.performClick();
        assertEquals(R.drawable.transperent_bg2, shadowOf(screen.mainLayout.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.bg_unselection, shadowOf(background.getDrawable()).getCreatedFromResId());
        background.performClick();
        assertEquals(R.drawable.transperent_bg1, shadowOf(screen.mainLayout.getBackground()).getCreatedFromResId());
    }

    @Test
    public void repairBringsTheOriginalBackUnderAWiderBrush() {
        EraseImage screen = open();
        screen.findViewById(R.id.auto_eraser).performClick();
        // A low threshold of 10 still lets the auto eraser clear the uniform subject under the
        // brush.
        screen.seek_threshold.setProgress(10);
        stroke(screen.eraseView);
        assertEquals(0, centreAlpha(screen.eraseView.getBitmap()));

        screen.findViewById(R.id.repair).performClick();
        // The repair brush is set to 100 so the stroke covers the centre again; the original there
        // is SUBJECT, so the exact colour is expected back.
        screen.seek_brush.setProgress(100);
        stroke(screen.eraseView);
        Bitmap repaired = screen.eraseView.getBitmap();
        assertEquals(SUBJECT, repaired.getPixel(repaired.getWidth() / 2, repaired.getHeight() / 2));
    }

    @Test
    public void backAsksBeforeLeaving() {
        EraseImage screen = open();
        screen.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The positive button confirms leaving, after which the screen is expected to be
        // finishing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle(100);
        assertTrue(screen.isFinishing());
    }
}
