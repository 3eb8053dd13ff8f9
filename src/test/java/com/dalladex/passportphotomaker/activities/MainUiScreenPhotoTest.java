/*
 * Drives the home screen under Robolectric with native graphics, so bitmaps hold real pixels and
 * decoding works, through its three photo flows: the custom-size dialog, the square social sizes
 * sent to uCrop, and the background remover's in-screen crop overlay. Each test opens the home
 * screen with the shared helpers imported from MainUiScreenTest. It answers the gallery pick with
 * a PNG copied from the sample drawable, then checks the intent the screen starts next. Where a
 * picture is handed on, it decodes the saved temp_img.png. Screens.started is read right after
 * each action to get the intent that action caused.
 */
package com.dalladex.passportphotomaker.activities;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.canhub.cropper.CropImageView;
import com.dalladex.passportphotomaker.CustomPassport.CustomViewDisplay;
import com.dalladex.passportphotomaker.R;
import com.dalladex.passportphotomaker.Screens;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import static com.dalladex.passportphotomaker.activities.MainUiScreenTest.assertOpens;
import static com.dalladex.passportphotomaker.activities.MainUiScreenTest.counters;
import static com.dalladex.passportphotomaker.activities.MainUiScreenTest.home;
import static com.dalladex.passportphotomaker.activities.MainUiScreenTest.offline;
import static com.dalladex.passportphotomaker.activities.MainUiScreenTest.subscribe;
import static com.dalladex.passportphotomaker.activities.MainUiScreenTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's photo jobs: custom size dialog, social sizes through uCrop, background remover. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainUiScreenPhotoTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The flag is static and outlives a test, so a subscription screen shown in an earlier
        // test of the same run would otherwise change whether start-up opens it again.
        MainUiScreen.isSubscriptionScreenShown = false;
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** A PNG copy of passport_girl_sample (160 x 200) as the gallery would hand it back. */
    static Uri picture(Application app) throws Exception {
        // The same file name is overwritten on each call, so repeated picks within one test point
        // at the same path.
        File file = new File(app.getFilesDir(), "picked.png");
        try (InputStream in = app.getResources().openRawResource(R.drawable.passport_girl_sample);
             OutputStream out = new FileOutputStream(file)) {
            // The drawable's encoded bytes are copied unchanged, giving a real 160 x 200 picture
            // that both uCrop and the crop overlay can decode.
            in.transferTo(out);
        }
        return Uri.fromFile(file);
    }

    /** Answers the gallery pick that the home screen started last with the given picture. */
    static void pick(MainUiScreen home, Uri picture) {
        // The most recent started intent must be the gallery pick; the asserts fail if the tap
        // started nothing or started some other screen.
        Intent gallery = Screens.started(home);
        assertNotNull("no gallery opened", gallery);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // Answers the pick with RESULT_OK and the picture as data, the shape a gallery result
        // takes.
        shadowOf(home).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture));
    }

    /** Background remover: picks the sample and waits for it to show in the crop overlay. */
    static CropImageView openCropOverlay(MainUiScreen home, Application app) throws Exception {
        tap(home, "Background Remover");
        pick(home, picture(app));
        View overlay = home.findViewById(R.id.Crop_Activity);
        // Polls at most 50 times with 100 ms of idle time each, about five seconds in all. The
        // picked picture reaches the overlay only after idle time passes, and the assert below
        // fails if it never shows.
        for (int wait = 0; wait < 50 && overlay.getVisibility() != View.VISIBLE; wait++) {
            Screens.idle(100);
        }
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The returned view is the overlay's crop view, through which tests read and change crop
        // state.
        return home.findViewById(R.id.PhotoCropImageView);
    }

    /** Runs the uCrop stand-in with the intent the home screen started and returns it with its result. */
    private static UCropActivity runCrop(Intent cropIntent) {
        assertOpens(cropIntent, UCropActivity.class);
        // setup() takes the crop screen through create, start and resume with the home screen's
        // own intent, so it reads its source, destination and options from the extras the home
        // screen set.
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, cropIntent).setup().get();
        // Same five-second bound as the overlay wait; the crop screen is expected to finish by
        // itself once it has set a result.
        for (int wait = 0; wait < 50 && !crop.isFinishing(); wait++) {
            Screens.idle(100);
        }
        assertTrue(crop.isFinishing());
        return crop;
    }

    private static void feedBack(MainUiScreen home, Intent cropIntent, UCropActivity crop) {
        // Robolectric passes no result from a finished activity back to its caller, so this hands
        // the crop screen's code and data to the home screen as the answer to the crop intent.
        shadowOf(home).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    /** The picture the next screen gets: temp_img.png in the directory named by "image_uri". */
    private static Bitmap saved(Intent next) throws Exception {
        // The extra holds a directory path rather than a URI. decodeStream returns null when the
        // file holds no picture, so a caller's size check would then throw.
        try (InputStream in = new FileInputStream(new File(next.getStringExtra("image_uri"), "temp_img.png"))) {
            return BitmapFactory.decodeStream(in);
        }
    }

    public static Dialog customDialog(MainUiScreen home) {
        home.findViewById(R.id.custom_passport).performClick();
        // Takes the latest shown dialog, which relies on the click showing the dialog before
        // performClick returns.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * The unit is checked before the text is set so that hints and conversion follow the chosen
     * unit. OK then validates: a refused entry shows a toast and keeps the dialog open, while an
     * accepted one closes it and starts the next screen.
     */
    public static void enter(Dialog dialog, int unit, String width, String height) {
        ((RadioGroup) dialog.findViewById(R.id.radioGroupUnits)).check(unit);
        ((EditText) dialog.findViewById(R.id.etWidth)).setText(width);
        ((EditText) dialog.findViewById(R.id.etHeight)).setText(height);
        dialog.findViewById(R.id.btnOk).performClick();
    }

    private static String hints(Dialog dialog) {
        // Joined with " / " so the pair compares against one expected string per unit.
        return ((EditText) dialog.findViewById(R.id.etWidth)).getHint() + " / "
                + ((EditText) dialog.findViewById(R.id.etHeight)).getHint();
    }

    // ---- custom size ---------------------------------------------------------------------------

    @Test
    public void customSizeOkOpensCustomViewDisplayWithTheSize() throws Exception {
        MainUiScreen home = home(app);
        Dialog dialog = customDialog(home);
        enter(dialog, R.id.rbMm, "35", "45");

        Intent next = Screens.started(home);
        assertOpens(next, CustomViewDisplay.class);
        // 35 mm is 35 / 25.4 ≈ 1.378 in, and at 300 per inch that is about 413.39 pixels; the 45
        // mm height gives about 531.50.
        assertEquals(35 / 25.4f * 300, next.getFloatExtra("Pixels1", 0), 0.01f);
        assertEquals(45 / 25.4f * 300, next.getFloatExtra("Pixels2", 0), 0.01f);
        assertEquals(35f, next.getFloatExtra("width", 0), 0f);
        assertEquals(45f, next.getFloatExtra("height", 0), 0f);
        assertEquals("mm", next.getStringExtra("unitType"));
        // The same 1.378 in at 96 per inch gives 132.28, kept in a static field of the screen
        // rather than in the intent.
        assertEquals(132.28f, MainUiScreen.custom_width_pixel, 0.01f); // 96 dpi
        assertFalse(dialog.isShowing());
    }

    @Test
    public void customSizeUnitChoiceSetsHintsAndConversion() {
        MainUiScreen home = home(app);
        Dialog dialog = customDialog(home);
        RadioGroup units = dialog.findViewById(R.id.radioGroupUnits);
        // Before any change the dialog is in mm. Each unit switch rewrites both hints, and
        // switching back to mm restores the first pair.
        assertEquals("20 ~ 150 / 20 ~ 150", hints(dialog));
        units.check(R.id.rbCm);
        assertEquals("3.5 ~ 4.5 / 5.0 ~ 7.0", hints(dialog));
        units.check(R.id.rbInches);
        assertEquals("1.07 ~ 6.0 / 1.07 ~ 6.0", hints(dialog));
        units.check(R.id.rbPx);
        assertEquals("320 ~ 1920 / 320 ~ 1920", hints(dialog));
        units.check(R.id.rbMm);
        assertEquals("20 ~ 150 / 20 ~ 150", hints(dialog));

        // The dialog opened above is reused. 3.5 cm equals 35 mm, so Pixels1 matches the 413.39 of
        // the mm test.
        enter(dialog, R.id.rbCm, "3.5", "4.5");
        Intent cm = Screens.started(home);
        assertEquals("cm", cm.getStringExtra("unitType"));
        assertEquals(35 / 25.4f * 300, cm.getFloatExtra("Pixels1", 0), 0.01f);

        // The accepted cm entry closed the dialog, so a fresh one is opened for each later entry.
        enter(customDialog(home), R.id.rbInches, "1.5", "2");
        Intent inch = Screens.started(home);
        assertEquals("in", inch.getStringExtra("unitType"));
        // 1.5 in × 300 = 450 for the intent, and 1.5 × 96 = 144 for the static width.
        assertEquals(450f, inch.getFloatExtra("Pixels1", 0), 0.01f);
        assertEquals(144f, MainUiScreen.custom_width_pixel, 0.01f);

        enter(customDialog(home), R.id.rbPx, "600", "800");
        Intent px = Screens.started(home);
        assertEquals("px", px.getStringExtra("unitType"));
        assertEquals(600f, px.getFloatExtra("Pixels1", 0), 0f);
        // The 144 checked here is what the inches entry above left behind, so reordering these
        // entries changes the expected value.
        assertEquals(144f, MainUiScreen.custom_width_pixel, 0.01f); // px leaves the 96-dpi size as it was
    }

    @Test
    public void customSizeOutOfRangeOrEmptyIsRefusedWithItsMessage() {
        MainUiScreen home = home(app);
        Dialog dialog = customDialog(home);
        // Each row holds a unit name, width, height and the expected toast. The values sit just
        // outside the ranges shown in the hints, for example 19.9 below the mm minimum of 20 and
        // 150.1 above its maximum of 150. The last row leaves the width empty.
        String[][] refused = {
                {"mm", "19.9", "45", "Invalid dimensions! Please enter valid mm values."},
                {"mm", "35", "150.1", "Invalid dimensions! Please enter valid mm values."},
                {"cm", "3.4", "4.5", "Invalid dimensions! Please enter valid cm values."},
                {"cm", "3.5", "7.1", "Invalid dimensions! Please enter valid cm values."},
                {"inch", "1.06", "2", "Invalid dimensions! Please enter valid inches values."},
                {"inch", "1.5", "6.1", "Invalid dimensions! Please enter valid inches values."},
                {"px", "319", "800", "Invalid dimensions! Please enter valid px values."},
                {"px", "600", "1921", "Invalid dimensions! Please enter valid px values."},
                {"mm", "", "45", "Please enter both width and height"},
        };
        for (String[] entry : refused) {
            // Maps each unit name to its radio button; any other name falls through to px.
            int unit = entry[0].equals("mm") ? R.id.rbMm : entry[0].equals("cm") ? R.id.rbCm
                    : entry[0].equals("inch") ? R.id.rbInches : R.id.rbPx;
            enter(dialog, unit, entry[1], entry[2]);
            assertEquals(entry[0] + " " + entry[1] + "x" + entry[2], entry[3], ShadowToast.getTextOfLatestToast());
            // A refused entry starts nothing and leaves the same dialog open, which is why one
            // dialog serves the whole loop.
            assertNull(Screens.started(home));
            assertTrue(dialog.isShowing());
        }
        enter(dialog, R.id.rbPx, "320", "1920"); // the bounds themselves are accepted
        assertOpens(Screens.started(home), CustomViewDisplay.class);
    }

    // ---- social sizes --------------------------------------------------------------------------

    @Test
    public void facebookCropsThePictureThroughUCropAndOpensStepCount() throws Exception {
        MainUiScreen home = home(app);
        // The button starts a gallery pick; the crop intent is started only after the pick is
        // answered.
        home.findViewById(R.id.facebook).performClick();
        pick(home, picture(app));
        Intent cropIntent = Screens.started(home);
        UCropActivity crop = runCrop(cropIntent);
        // On the decodable sample the crop screen finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        feedBack(home, cropIntent, crop);

        Intent next = Screens.started(home);
        assertOpens(next, StepCountActivity.class);
        // The category "passport" and 170 for both width and height are passed on to
        // StepCountActivity.
        assertEquals("passport", next.getStringExtra("cat"));
        assertEquals(170, next.getIntExtra("width", 0));
        assertEquals(170, next.getIntExtra("editText_height", 0));
        Bitmap bitmap = saved(next);
        assertEquals(160, bitmap.getWidth()); // the largest centred square of the 160 x 200 picture
        assertEquals(160, bitmap.getHeight());
    }

    @Test
    public void eachSocialButtonAsksUCropForItsSize() throws Exception {
        MainUiScreen home = home(app);
        // Each row pairs a button id with the ratio it should request; the last two buttons share
        // 400.
        int[][] sizes = {{R.id.facebook, 170}, {R.id.instagram, 320}, {R.id.linkdin, 400}, {R.id.twitter, 400}};
        for (int[] size : sizes) {
            home.findViewById(size[0]).performClick();
            pick(home, picture(app));
            Intent cropIntent = Screens.started(home);
            assertOpens(cropIntent, UCropActivity.class);
            // Equal X and Y ratios ask uCrop for a square crop; the extras are read under uCrop's
            // own key names.
            assertEquals(size[1], cropIntent.getFloatExtra("com.yalantis.ucrop.AspectRatioX", 0), 0f);
            assertEquals(size[1], cropIntent.getFloatExtra("com.yalantis.ucrop.AspectRatioY", 0), 0f);
            // Every button caps the output at 1080 by 1920.
            assertEquals(1080, cropIntent.getIntExtra("com.yalantis.ucrop.MaxSizeX", 0));
            assertEquals(1920, cropIntent.getIntExtra("com.yalantis.ucrop.MaxSizeY", 0));
        }
    }

    @Test
    public void backingOutOfTheCropOrAFailedCropStaysOnHome() throws Exception {
        MainUiScreen home = home(app);
        home.findViewById(R.id.instagram).performClick();
        pick(home, picture(app));
        Intent cropIntent = Screens.started(home);
        assertOpens(cropIntent, UCropActivity.class);
        // Back on the crop screen: the screen finishes with no result set, so RESULT_CANCELED and no data.
        shadowOf(home).receiveResult(cropIntent, Activity.RESULT_CANCELED, null);
        assertNull(Screens.started(home));
        // A cancelled crop leaves the home screen open and starts nothing.
        assertFalse(home.isFinishing());

        // A file that is no picture: the crop fails and the home screen says so.
        File notAPicture = new File(app.getFilesDir(), "notes.png");
        try (OutputStream out = new FileOutputStream(notAPicture)) {
            out.write("not an image".getBytes());
        }
        home.findViewById(R.id.instagram).performClick();
        pick(home, Uri.fromFile(notAPicture));
        cropIntent = Screens.started(home);
        UCropActivity crop = runCrop(cropIntent);
        // Decoding fails inside the crop screen, which finishes with uCrop's error code instead of
        // RESULT_OK.
        assertEquals(UCrop.RESULT_ERROR, shadowOf(crop).getResultCode());
        feedBack(home, cropIntent, crop);
        assertNull(Screens.started(home));
        // The error result makes the home screen show a toast and start nothing.
        assertEquals("Incompatible image", ShadowToast.getTextOfLatestToast());
    }

    // ---- background remover --------------------------------------------------------------------

    @Test
    public void bgRemoverCropsInTheOverlayAndOpensStepCount() throws Exception {
        MainUiScreen home = home(app);
        CropImageView cropView = openCropOverlay(home, app);
        // Opening the overlay counts one use of the background remover in the counter preferences.
        assertEquals(1, counters(app).getInt("count_bg", 0));
        assertNotNull(cropView.getCroppedImage());

        // Square fixes the ratio at 1080:1080, that is 1:1. Free size then clears the fixed ratio,
        // and rotate turns the picture by 90 degrees.
        home.findViewById(R.id.square).performClick();
        assertTrue(cropView.isFixAspectRatio());
        assertEquals(Integer.valueOf(1080), cropView.getAspectRatio().first);
        assertEquals(Integer.valueOf(1080), cropView.getAspectRatio().second);
        home.findViewById(R.id.free_size).performClick();
        assertFalse(cropView.isFixAspectRatio());
        home.findViewById(R.id.rotate).performClick();
        assertEquals(90, cropView.getRotatedDegrees());
        // Taken after rotation and free size, so the saved picture must match the crop as it
        // stands when done is pressed.
        Bitmap expected = cropView.getCroppedImage();

        // Done hides the overlay and shows a progress dialog while the crop is saved. The
        // following second of idle time lets that work finish before the next screen is read.
        home.findViewById(R.id.done).performClick();
        assertEquals(View.INVISIBLE, home.findViewById(R.id.Crop_Activity).getVisibility());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        Screens.idle(1000);

        Intent next = Screens.started(home);
        assertOpens(next, StepCountActivity.class);
        // The category "bg" marks the background-remover route to StepCountActivity, as "passport"
        // does for the social sizes.
        assertEquals("bg", next.getStringExtra("cat"));
        Bitmap saved = saved(next);
        assertEquals(expected.getWidth(), saved.getWidth());
        assertEquals(expected.getHeight(), saved.getHeight());
    }

    @Test
    public void bgRemoverAfterThreeFreeUsesAsksANonSubscriberToSubscribe() {
        MainUiScreen home = home(app);
        // The first three uses each start a gallery pick.
        for (int use = 1; use <= 3; use++) {
            tap(home, "Background Remover");
            assertEquals(Intent.ACTION_PICK, Screens.started(home).getAction());
        }
        // The fourth use raises the counter to 4 and opens the subscription screen instead. The
        // screen keeps "bg" as its pending action.
        tap(home, "Background Remover");
        assertEquals(4, counters(app).getInt("count_bg", 0));
        Intent subscription = Screens.started(home);
        assertOpens(subscription, SubscriptionActivity.class);
        assertEquals("main", subscription.getStringExtra("activity"));
        assertEquals("main", subscription.getStringExtra("activityTo"));
        assertEquals("bg", home.pendingAction);

        // Offline, the same gate shows a toast and starts nothing.
        offline(app);
        tap(home, "Background Remover");
        assertNull(Screens.started(home));
        assertEquals("Please connect to internet.", ShadowToast.getTextOfLatestToast());

        // Once subscribed, the counter of 4 no longer blocks the pick.
        subscribe(app);
        tap(home, "Background Remover");
        assertEquals(Intent.ACTION_PICK, Screens.started(home).getAction());
    }
}
