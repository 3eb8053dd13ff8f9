/*
 * Robolectric tests of the FilterAdjust screen. filterAdjust() writes a 350 x 450 copy of the
 * bundled sample photo as temp_img_new.png in the private directory and builds the intent with
 * that directory and two float pixel sizes. The tests click filter thumbnails and tool buttons and
 * move sliders with drag(). They then compare one low, central pixel of the shown photo with the
 * same pixel of originalBitmap. Other tests check where done leads with and without the
 * subscription preference, the back dialog, and tearing the screen down straight after setup.
 */
package com.dalladex.passportphotomaker.CustomPassport;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.dalladex.passportphotomaker.R;
import com.dalladex.passportphotomaker.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterAdjustTest {

    /**
     * 35 mm and 45 mm at 300 dots per inch (25.4 mm each): about 413.39 and 531.50 pixels.
     */
    static final float PIXELS1 = 35 / 25.4f * 300, PIXELS2 = 45 / 25.4f * 300;

    /** temp_img_new.png as AdjustPhoto leaves it (a 35:45 crop of the sample); FilterAdjust's intent. */
    static Intent filterAdjust() throws Exception {
        // Every call rewrites the file, so each test, and each second screen in the same test,
        // starts from the same photo.
        Context app = RuntimeEnvironment.getApplication();
        File dir = app.getDir("PassportPhotoMaker", Context.MODE_PRIVATE);
        Bitmap sample = BitmapFactory.decodeResource(app.getResources(), R.drawable.passport_girl_sample);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "temp_img_new.png"))) {
            Bitmap.createScaledBitmap(sample, 350, 450, true).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // imagePath is a directory; the screen is given the file only through its fixed name
        // inside it.
        return new Intent(app, FilterAdjust.class).putExtra("imagePath", dir.getAbsolutePath())
                .putExtra("Pixels1", PIXELS1).putExtra("Pixels2", PIXELS2);
    }

    /** The shown photo's pixel in the suit, low in the middle. */
    static int shownSuit(FilterAdjust screen) {
        // Reads the bitmap behind the image view; the cast throws if the view holds anything but a
        // BitmapDrawable.
        Bitmap shown = ((BitmapDrawable) screen.imageView.getDrawable()).getBitmap();
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() - 10);
    }

    static int originalSuit(FilterAdjust screen) {
        // Samples the same point as shownSuit on the unfiltered bitmap, so the two can be compared
        // directly.
        return screen.originalBitmap.getPixel(screen.originalBitmap.getWidth() / 2, screen.originalBitmap.getHeight() - 10);
    }

    /** A finger drag of the slider to progress. */
    public static void drag(SeekBar bar, int progress) {
        // setProgress alone reports the change only through onProgressChanged, so the start and
        // stop callbacks are called around it as a finger drag would; code that acts on stop runs
        // only this way.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
    }

    @Test
    public void aFilterThumbnailAppliesItsFilter() throws Exception {
        FilterAdjust screen = Screens.open(FilterAdjust.class, filterAdjust());
        Screens.idle(800);

        // The thumbnails sit in the scroll view's single child; 17 of them are expected, one per
        // filter.
        ViewGroup strip = (ViewGroup) screen.effectsScrollView.getChildAt(0);
        assertEquals(17, strip.getChildCount());
        assertEquals("Mono", screen.effectTextViews[5].getText().toString());
        screen.effectImageViews[5].performClick();

        int mono = shownSuit(screen);
        // Grey means red, green and blue agree within 2, which allows for rounding in the filter.
        assertEquals(Color.red(mono), Color.green(mono), 2);
        assertEquals(Color.green(mono), Color.blue(mono), 2);
        // The chosen filter's label is recoloured to mark it as selected.
        assertEquals(screen.getResources().getColor(R.color.blue_ori), screen.effectTextViews[5].getCurrentTextColor());

        // The sliders then work on the filtered photo, so it stays grey.
        drag(screen.brightnessSeekBar, 50);
        int brighter = shownSuit(screen);
        assertEquals(Color.red(brighter), Color.blue(brighter), 2);
    }

    @Test
    public void theAdjustSlidersChangeThePhoto() throws Exception {
        FilterAdjust screen = Screens.open(FilterAdjust.class, filterAdjust());
        int suit = originalSuit(screen);
        // The adjustment button reveals the slider row; each tool button below then shows its own
        // slider and hides the others.
        screen.findViewById(R.id.adjustment).performClick();
        assertEquals(View.VISIBLE, screen.adjustSeekBarLayout.getVisibility());

        screen.findViewById(R.id.brightness).performClick();
        assertEquals(View.VISIBLE, screen.brightnessSeekBar.getVisibility());
        assertEquals(View.INVISIBLE, screen.contrastSeekBar.getVisibility());
        drag(screen.brightnessSeekBar, 50);
        assertEquals(Color.blue(suit) + 25, Color.blue(shownSuit(screen)), 1);

        screen.findViewById(R.id.saturation).performClick();
        drag(screen.saturationSeekBar, 0);
        int grey = shownSuit(screen);
        assertEquals(Color.red(grey), Color.blue(grey), 2);

        screen.findViewById(R.id.hue).performClick();
        drag(screen.hueSeekBar, 100);
        int turned = shownSuit(screen);
        // The hue turn only has to move red and blue by more than 20 in total, not to reach a
        // fixed colour.
        assertTrue(Math.abs(Color.red(turned) - Color.red(suit)) + Math.abs(Color.blue(turned) - Color.blue(suit)) > 20);

        screen.findViewById(R.id.vignette).performClick();
        drag(screen.vignetteSeekBar, 100);
        Bitmap shown = ((BitmapDrawable) screen.imageView.getDrawable()).getBitmap();
        // A full vignette is expected to darken the corner (0, 0) by more than 100 in red.
        assertTrue(Color.red(shown.getPixel(0, 0)) < Color.red(screen.originalBitmap.getPixel(0, 0)) - 100);
    }

    @Test
    public void aBrightnessOrContrastDragAfterAnotherSliderAppliesItsValueOnce() throws Exception {
        FilterAdjust screen = Screens.open(FilterAdjust.class, filterAdjust());
        int suit = originalSuit(screen);

        // Another slider is moved first so the brightness check shows whether earlier values are
        // applied again.
        drag(screen.saturationSeekBar, 256);
        drag(screen.brightnessSeekBar, 50);
        // Contrast at its middle adds 1; brightness 50 adds 25.
        assertEquals(Color.blue(suit) + 1 + 25, Color.blue(shownSuit(screen)), 1);

        drag(screen.contrastSeekBar, 100);
        // Brightness 25 baked in, then contrast 1.25 and its + 1.
        assertEquals((Color.blue(suit) + 25) * 1.25f + 1, Color.blue(shownSuit(screen)), 2);
    }

    @Test
    public void doneOpensTheOutputOrForASubscriberCutBgSuitCopy() throws Exception {
        FilterAdjust screen = Screens.open(FilterAdjust.class, filterAdjust());
        // Done saves the photo and starts the next screen; the idle gives that work time before
        // the checks.
        screen.findViewById(R.id.done).performClick();
        Screens.idle(300);

        Intent output = Screens.started(screen);
        File dir = screen.getDir("PassportPhotoMaker", Context.MODE_PRIVATE);
        assertEquals(CustomPassportOutPut.class.getName(), output.getComponent().getClassName());
        assertEquals(dir.getAbsolutePath(), output.getStringExtra("imagePath"));
        assertEquals(PIXELS1, output.getFloatExtra("Pixels1", 0), 0.001f);
        assertEquals(PIXELS2, output.getFloatExtra("Pixels2", 0), 0.001f);
        Bitmap saved = CustomViewDisplayTest.decode(new File(dir, "temp_img_new.png"));
        assertEquals(screen.originalBitmap.getWidth(), saved.getWidth());
        assertEquals(screen.originalBitmap.getHeight(), saved.getHeight());

        // commit() writes the preference at once, so the second screen already sees the subscriber
        // flag when it opens; mode 0 is MODE_PRIVATE.
        screen.getSharedPreferences("Passport_subscribePref", 0).edit().putBoolean("subscribePassport", true).commit();
        FilterAdjust subscriber = Screens.open(FilterAdjust.class, filterAdjust());
        subscriber.findViewById(R.id.done).performClick();
        Screens.idle(300);
        assertEquals(CutBgSuitCopy.class.getName(), Screens.started(subscriber).getComponent().getClassName());
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        FilterAdjust screen = Screens.open(FilterAdjust.class, filterAdjust());
        // Uses the on-screen back button, not the system back, and checks the dialog's exact
        // wording.
        screen.findViewById(R.id.back).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to go back?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle(100);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void leavingBeforeTheFilterStripIsBuiltLeavesTheRecycledPhotoAlone() throws Exception {
        // The screen is destroyed right after setup, then the clock runs 800 ms so that delayed
        // work runs after destruction; the test passes if nothing throws.
        Robolectric.buildActivity(FilterAdjust.class, filterAdjust()).setup().pause().stop().destroy();
        Screens.idle(800);
    }
}
