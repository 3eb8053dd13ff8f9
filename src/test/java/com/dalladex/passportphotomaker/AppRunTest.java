/*
 * Robolectric tests that drive the app from SplashActivity through real screens, following each
 * started Intent with the Screens helper and advancing the paused clock with Screens.idle.
 * appStart reaches the home screen, passportSteps and customFilters lead into the passport and
 * custom-size flows, and the steps inside those flows come from the static helpers of other
 * screens' tests. sharesAndPrints checks that the saved image is shared by its content URI and
 * printed at the same aspect ratio. Frames are paused before each test and AsyncTasks reset after
 * it, so no work runs unless a test advances the clock.
 */
package com.dalladex.passportphotomaker;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.dalladex.passportphotomaker.CustomPassport.CustomPassportFlowTest;
import com.dalladex.passportphotomaker.CustomPassport.CustomPassportOutPut;
import com.dalladex.passportphotomaker.CustomPassport.CustomViewDisplay;
import com.dalladex.passportphotomaker.activities.Eight_Images;
import com.dalladex.passportphotomaker.activities.FourImage;
import com.dalladex.passportphotomaker.activities.MainUiScreen;
import com.dalladex.passportphotomaker.activities.SelectCountry;
import com.dalladex.passportphotomaker.activities.ShareImage;
import com.dalladex.passportphotomaker.activities.ShareImageTest.RecordingPrintManager;
import com.dalladex.passportphotomaker.activities.Sheets;
import com.dalladex.passportphotomaker.activities.SplashActivity;
import com.dalladex.passportphotomaker.activities.StepCountActivity;
import com.dalladex.passportphotomaker.activities.Twenty_Images;
import com.dalladex.passportphotomaker.activities.TwoImages;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;

import static com.dalladex.passportphotomaker.activities.EraserTest.tap;
import static com.dalladex.passportphotomaker.activities.MainUiScreenPhotoTest.customDialog;
import static com.dalladex.passportphotomaker.activities.MainUiScreenPhotoTest.enter;
import static com.dalladex.passportphotomaker.activities.MainUiScreenTest.tap;
import static com.dalladex.passportphotomaker.activities.ShareImageTest.button;
import static com.dalladex.passportphotomaker.activities.StepCountActivityTest.australianPassportFromTheGallery;
import static com.dalladex.passportphotomaker.activities.StepCountActivityTest.throughTheFourSteps;
import static com.dalladex.passportphotomaker.activities.StepCountActivityTest.toTheCopiesStep;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Whole runs from the launcher SplashActivity, through the home screen's buttons, to a saved photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = RecordingPrintManager.class)
public class AppRunTest {

    @Before
    public void pauseFrames() {
        // SelectCountry's buttons pulse forever: frames then run only as the clock is advanced.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void releaseAsyncTasks() {
        // Clears AsyncTasks left queued, so none of them runs during the next test.
        ShadowPausedAsyncTask.reset();
    }

    /** The app as it starts: the splash, its timer, then the home screen it opens (storage access granted). */
    static MainUiScreen appStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the splash opens, so the grant is in place whenever a later screen checks
        // it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        SplashActivity splash = Screens.open(SplashActivity.class, null);
        // Advancing 5000 ms lets the splash timer fire and start the home screen.
        Screens.idle(5000);
        MainUiScreen home = (MainUiScreen) Screens.follow(Screens.started(splash));
        Screens.idle(1000);
        // Repeats until Screens.started returns null, so each start-up launch is consumed before
        // the test taps the home screen.
        while (Screens.started(home) != null) {
            // the start-up SubscriptionActivity (non-subscriber, online)
        }
        return home;
    }

    /** Home → "Create Passport Photo" → SelectCountry (Australia, passport, gallery, uCrop) → StepCountActivity. */
    static StepCountActivity passportSteps(MainUiScreen home) throws Exception {
        tap(home, "Create Passport Photo");
        SelectCountry select = (SelectCountry) Screens.follow(Screens.started(home));
        return (StepCountActivity) Screens.follow(australianPassportFromTheGallery(select));
    }

    /** Opens the ShareImage screen the save started; shares the image (ACTION_SEND) and prints it. */
    static void sharesAndPrints(Intent shareIntent) throws Exception {
        ShareImage share = (ShareImage) Screens.follow(shareIntent);
        share.findViewById(R.id.multiple).performClick();
        Intent chooser = Screens.started(share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real ACTION_SEND in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream must be the very URI the save put in "imageToShare-uri".
        assertEquals(Uri.parse(shareIntent.getStringExtra("imageToShare-uri")), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Cleared so an adapter left by an earlier print cannot satisfy the check below.
        RecordingPrintManager.adapter = null;
        button(share, "Print").performClick();
        assertNotNull("nothing printed", RecordingPrintManager.adapter);
        // Reads the print adapter's private mBitmap field by reflection to get the image handed to
        // the print system.
        Field bitmap = RecordingPrintManager.adapter.getClass().getDeclaredField("mBitmap");
        bitmap.setAccessible(true);
        Bitmap printed = (Bitmap) bitmap.get(RecordingPrintManager.adapter);
        Bitmap saved = Sheets.saved(shareIntent);
        // Only the aspect ratio is compared, within 0.01, so the printed bitmap may differ in
        // pixel size from the saved one.
        assertEquals(saved.getWidth() / (float) saved.getHeight(), printed.getWidth() / (float) printed.getHeight(), 0.01f);
    }

    @Test
    public void passportPhotoGoesFromTheAppsStartThroughTheFourStepsToASavedSharedAndPrintedFile() throws Exception {
        StepCountActivity steps = passportSteps(appStart());
        throughTheFourSteps(steps);

        // Saves as PNG from the save-format row of the last step; the idle that follows gives the
        // save time to start ShareImage.
        steps.findViewById(R.id.linear_saveformat).findViewById(R.id.rel_png).performClick();
        Screens.idle(1200);
        Intent share = Screens.started(steps);
        assertEquals(ShareImage.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getStringExtra("imageToShare-uri").startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
        Bitmap saved = Sheets.saved(share);
        // 132 / 170 is about 0.776; the saved width over height must be within 0.02 of it.
        assertEquals(132 / 170f, saved.getWidth() / (float) saved.getHeight(), 0.02f);
        sharesAndPrints(share);
    }

    @Test
    public void eachSheetFromTheAppsStartSavesItsImageAndShareImageSharesAndPrintsIt() throws Exception {
        StepCountActivity steps = passportSteps(appStart());
        toTheCopiesStep(steps);
        Fragment copies = steps.getSupportFragmentManager().findFragmentByTag("copies");
        // Selects item 0 of the copies fragment's bottom navigation before any sheet is chosen.
        tap(copies.getView().findViewById(R.id.bottomify_nav), 0);

        // choice, screen, save format, MIME subtype, saved width x height (as each sheet's own test)
        Object[][] sheets = {
                {R.id.text_A4, Twenty_Images.class, R.id.text_jpg, "jpeg", 1586, 2244},
                {R.id.text_A5, Eight_Images.class, R.id.rel_webp, "webp", 1118, 1586},
                {R.id.text_A6, FourImage.class, R.id.rel_png, "png", 792, 1118},
                {R.id.text_A7, TwoImages.class, R.id.text_jpg, "jpeg", 558, 792},
        };
        // Each row picks a sheet, checks which screen opens, saves in the given format and checks
        // the exact pixel size before sharing and printing it.
        for (Object[] sheet : sheets) {
            copies.getView().findViewById((Integer) sheet[0]).performClick();
            Activity screen = Screens.follow(Screens.started(steps));
            assertEquals(sheet[1], screen.getClass());
            // 700 ms of clock lets the sheet screen finish its start-up work before saving.
            Screens.idle(700);
            Intent share = Sheets.saveForShare(screen, (Integer) sheet[2], (String) sheet[3]);
            Bitmap saved = Sheets.saved(share);
            assertEquals(sheet[1] + " width", sheet[4], saved.getWidth());
            assertEquals(sheet[1] + " height", sheet[5], saved.getHeight());
            sharesAndPrints(share);
        }
    }

    @Test
    public void customPassportFromTheAppsStartIsSavedAndASubscribersGoesThroughCutBgSuitCopy() throws Exception {
        // First run as a non-subscriber: the custom flow ends on CustomPassportOutPut, where the
        // photo is saved.
        Activity output = customFilters(appStart());
        assertTrue(output instanceof CustomPassportOutPut);
        Screens.idle(100);
        output.findViewById(R.id.save).performClick();
        Screens.idle(300);
        CustomPassportFlowTest.assertSavedAndShared(output);

        // The flag set by the test, then the app started again.
        RuntimeEnvironment.getApplication().getSharedPreferences("Passport_subscribePref", 0).edit()
                .putBoolean("subscribePassport", true).commit();
        // The app is started again after commit() has written the flag, so this run sees a
        // subscriber and goes through cut-out, background and suit before saving.
        Activity cut = customFilters(appStart());
        CustomPassportFlowTest.backgroundSuitAndSave(cut);
        CustomPassportFlowTest.assertSavedAndShared(cut);
    }

    /** Home → custom size 35 x 45 mm → CustomViewDisplay → gallery → AdjustPhoto → FilterAdjust: the next screen. */
    static Activity customFilters(MainUiScreen home) throws Exception {
        // Chooses millimetres with rbMm and enters 35 as width and 45 as height in the custom-size
        // dialog.
        enter(customDialog(home), R.id.rbMm, "35", "45");
        CustomViewDisplay custom = (CustomViewDisplay) Screens.follow(Screens.started(home));
        return CustomPassportFlowTest.throughTheFilters(custom);
    }
}
