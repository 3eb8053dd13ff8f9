/*
 * Exercises the custom-size capture screen. customSize builds the intent that MainUiScreen's
 * dialog sends and sets the static screen-pixel sizes. photo and png write test images behind file
 * Uris. pickFromGallery clicks the gallery button, returns a Uri as the activity result, and waits
 * with awaitAnswer for the face check's toast. The tests cover the rulers on two screen
 * configurations and two units, a straight face reaching AdjustPhoto, the camera permission path,
 * rejection of no face or a tilted face, a cancelled or unreadable pick, and the back dialog.
 * decode is reused by other tests to read saved PNGs.
 */
package com.dalladex.passportphotomaker.CustomPassport;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.dalladex.passportphotomaker.R;
import com.dalladex.passportphotomaker.Screens;
import com.dalladex.passportphotomaker.activities.MainUiScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomViewDisplayTest {

    /** 35 x 45 mm, as MainUiScreen's custom-size dialog sends it. */
    static Intent customSize() {
        // 300 / 25.4 ≈ 11.81 dots per mm gives Pixels1 ≈ 413.4 and Pixels2 ≈ 531.5. 3.7795 px per
        // mm, which is 96 DPI, gives about 132.3 x 170.1 screen px.
        return customSize(35, 45, "mm", 300 / 25.4f, 3.7795275591f);
    }

    /** width x height in unit as MainUiScreen's custom-size dialog sends it: dots at 300 DPI, px on screen. */
    static Intent customSize(float width, float height, String unit, float dotsPerUnit, float pxPerUnit) {
        // The statics are set before the intent is built, so the opened screen can read them. The
        // ruler assertions compare the top and left labels against them.
        MainUiScreen.custom_width_pixel = width * pxPerUnit;
        MainUiScreen.custom_height_pixel = height * pxPerUnit;
        // width and height travel as floats, so the labels they become read like "35.0 mm".
        return new Intent(RuntimeEnvironment.getApplication(), CustomViewDisplay.class)
                .putExtra("Pixels1", width * dotsPerUnit).putExtra("Pixels2", height * dotsPerUnit)
                .putExtra("width", width).putExtra("height", height).putExtra("unitType", unit);
    }

    /** The sample portrait turned by degrees, written as a PNG; its file:// Uri. */
    static Uri photo(float degrees) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Bitmap sample = BitmapFactory.decodeResource(app.getResources(), R.drawable.passport_girl_sample);
        Matrix turn = new Matrix();
        // The turn is about the origin. createBitmap with this matrix sizes the result to hold the
        // whole turned image, so a 30° turn gives a larger bitmap with transparent corners.
        turn.postRotate(degrees);
        return png(Bitmap.createBitmap(sample, 0, 0, sample.getWidth(), sample.getHeight(), turn, true));
    }

    static Uri png(Bitmap bitmap) throws Exception {
        // createTempFile gives each call a unique name, so repeated picks never overwrite each
        // other. The folder is the cache folder's parent.
        File file = File.createTempFile("photo", ".png", RuntimeEnvironment.getApplication().getCacheDir().getParentFile());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    static Bitmap decode(File file) throws Exception {
        try (FileInputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** Runs the main looper until the face check has answered with a toast. */
    static void awaitAnswer(int toastsBefore) {
        // The loop ends on any toast beyond the baseline, after at most 300 × 100 ms. The extra
        // idle lets the start that follows a toast run.
        for (int i = 0; i < 300 && ShadowToast.shownToastCount() == toastsBefore; i++) {
            Screens.idle(100);
        }
        Screens.idle(100);
    }

    static Intent pickFromGallery(CustomViewDisplay screen, Uri picked) {
        screen.findViewById(R.id.galleryButton).performClick();
        Intent pick = Screens.started(screen);
        // The count is read before the result is delivered, so a toast shown while handling it is
        // caught.
        int toasts = ShadowToast.shownToastCount();
        // The pick returns RESULT_OK with the chosen Uri as its data, as the gallery would.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        awaitAnswer(toasts);
        return pick;
    }

    @Test
    public void showsRulersAndPreviewAtTheCustomSize() {
        // The second configuration is a 411 x 891 dp xxhdpi phone; the layout must hold on both.
        for (String qualifiers : new String[] {"", "w411dp-h891dp-xxhdpi"}) {
            RuntimeEnvironment.setQualifiers(qualifiers);
            for (int inches = 0; inches <= 1; inches++) {
                // inches 0 uses 35 x 45 mm. inches 1 uses 2 x 2 in at 300 dots and 96 px per inch,
                // so Pixels1 = 600 and custom_width_pixel = 192.
                Intent size = inches == 0 ? customSize() : customSize(2, 2, "in", 300, 96);
                CustomViewDisplay screen = Screens.open(CustomViewDisplay.class, size);
                Screens.idle(200);
                // Expected label text, e.g. "35.0 mm" or "2.0 in", because a float joined to a
                // string prints its decimal point.
                String w = size.getFloatExtra("width", 0) + " " + size.getStringExtra("unitType");
                String h = size.getFloatExtra("height", 0) + " " + size.getStringExtra("unitType");
                assertEquals(w, ((TextView) screen.findViewById(R.id.text_width_bottom)).getText().toString());
                assertEquals(h, ((TextView) screen.findViewById(R.id.text_height_right)).getText().toString());
                assertEquals(MainUiScreen.custom_width_pixel + " px", ((TextView) screen.findViewById(R.id.text_width_top)).getText().toString());
                assertEquals(MainUiScreen.custom_height_pixel + " px", ((TextView) screen.findViewById(R.id.text_height_left)).getText().toString());
                int pw = screen.touchImageView.getWidth(), ph = screen.touchImageView.getHeight();
                // The preview keeps width to height, 35/45 ≈ 0.778 or 2/2 = 1, within 0.01.
                assertEquals(size.getFloatExtra("width", 0) / size.getFloatExtra("height", 0), pw / (float) ph, 0.01f);
                // The top ruler is exactly as wide as the preview, and the left ruler exactly as
                // tall.
                assertEquals(pw, screen.findViewById(R.id.top_width_set_layout).getWidth());
                assertEquals(ph, screen.findViewById(R.id.left_height_set_layout).getHeight());

                View root = screen.getWindow().getDecorView();
                // The whole decor view is drawn into a bitmap, so the ruler text can be checked as
                // real pixels.
                Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(shot));
                Rect photo = place(screen.touchImageView);
                Rect top = place(screen.findViewById(R.id.top_width_set_layout));
                Rect bottom = place(screen.findViewById(R.id.bottom_width_set_layout));
                Rect left = place(screen.findViewById(R.id.left_height_set_layout));
                Rect right = place(screen.findViewById(R.id.right_height_set_layout));
                // Each ruler sits wholly outside the photo on its own side, with no overlap.
                assertTrue("top beside the photo", top.bottom <= photo.top);
                assertTrue("bottom beside the photo", bottom.top >= photo.bottom);
                assertTrue("left beside the photo", left.right <= photo.left);
                assertTrue("right beside the photo", right.left >= photo.right);
                assertRulerShows(shot, screen.findViewById(R.id.text_width_top), top);
                assertRulerShows(shot, screen.findViewById(R.id.text_width_bottom), bottom);
                assertRulerShows(shot, screen.findViewById(R.id.text_height_left), left);
                assertRulerShows(shot, screen.findViewById(R.id.text_height_right), right);
            }
        }
    }

    /** The view's bounds in its window. */
    static Rect place(View view) {
        // getLocationInWindow fills the x and then the y of the view's top-left corner.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /**
     * The ruler lies inside the window, with room for its text's lines and longest word, and its dark text is drawn
     * on the screenshot.
     */
    static void assertRulerShows(Bitmap shot, TextView text, Rect ruler) {
        // The ruler must be non-empty and lie wholly inside the screenshot, which has the decor
        // view's size.
        assertTrue(text.getText() + " on screen", !ruler.isEmpty() && new Rect(0, 0, shot.getWidth(), shot.getHeight()).contains(ruler));
        // Each space-separated word must fit the text view's width, so no word is broken across
        // lines.
        for (String word : text.getText().toString().split(" ")) {
            assertTrue(word, text.getPaint().measureText(word) <= text.getWidth());
        }
        // The text view lies inside its ruler, and its laid-out lines fit its height, so no line
        // is clipped.
        assertTrue(ruler.contains(place(text)) && text.getLayout().getHeight() <= text.getHeight());
        int dark = 0;
        for (int x = ruler.left; x < ruler.right; x++) {
            for (int y = ruler.top; y < ruler.bottom; y++) {
                // A pixel counts as dark when its red channel is below 0x80, half of 255. Any dark
                // pixel inside the ruler counts as drawn text.
                dark += Color.red(shot.getPixel(x, y)) < 0x80 ? 1 : 0;
            }
        }
        assertTrue(text.getText() + " drawn", dark > 0);
    }

    @Test
    public void aStraightFaceFromTheGalleryIsSavedAndOpensAdjustPhoto() throws Exception {
        CustomViewDisplay screen = Screens.open(CustomViewDisplay.class, customSize());
        Intent pick = pickFromGallery(screen, photo(0));

        // The gallery button asks with ACTION_PICK.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Intent adjust = Screens.started(screen);
        File dir = screen.getDir("PassportPhotoMaker", Context.MODE_PRIVATE);
        assertEquals(AdjustPhoto.class.getName(), adjust.getComponent().getClassName());
        assertEquals(dir.getAbsolutePath(), adjust.getStringExtra("imagePath"));
        // The size extras reach AdjustPhoto unchanged: 35 / 25.4 × 300 ≈ 413.4.
        assertEquals(35 / 25.4f * 300, adjust.getFloatExtra("Pixels1", 0), 0.001f);
        assertEquals(45 / 25.4f * 300, adjust.getFloatExtra("Pixels2", 0), 0.001f);
        Bitmap saved = decode(new File(dir, "temp_img.png"));
        // The saved temp_img.png has a 4:5 shape, 160 / 200 = 0.8, within 0.02.
        assertEquals(160 / 200f, saved.getWidth() / (float) saved.getHeight(), 0.02f);
    }

    @Test
    public void theCameraAsksForItsPermissionThenItsPhotoOpensAdjustPhoto() throws Exception {
        CustomViewDisplay screen = Screens.open(CustomViewDisplay.class, customSize());
        // A camera app on the device.
        ComponentName cameraApp = new ComponentName("camera.app", "camera.app.Capture");
        // Registering the capture action with the default category lets the screen's implicit
        // camera intent resolve to this registered activity.
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(screen.getPackageManager()).addActivityIfNotPresent(cameraApp);
        shadowOf(screen.getPackageManager()).addIntentFilterForActivity(cameraApp, capture);

        screen.findViewById(R.id.cameraButton).performClick();
        // The click first asks for CAMERA. Robolectric records the request as an activity start.
        assertEquals(Manifest.permission.CAMERA, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", Screens.started(screen).getAction());
        // A denied answer shows the toast below and starts nothing.
        screen.onRequestPermissionsResult(CustomViewDisplay.REQUEST_CAMERA_PERMISSION,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Camera permission denied", ShadowToast.getTextOfLatestToast());
        assertNull(Screens.started(screen));

        // The permission is granted in the shadow application before the granted answer arrives,
        // so a later permission check also passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.onRequestPermissionsResult(CustomViewDisplay.REQUEST_CAMERA_PERMISSION,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent started = Screens.started(screen);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.getAction());
        Uri output = started.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri comes from the app's FileProvider authority.
        assertEquals("com.dalladex.passportphotomaker.fileprovider", output.getAuthority());
        // The camera app writes its photo to the file behind EXTRA_OUTPUT.
        Files.copy(Paths.get(photo(0).getPath()), Paths.get(screen.photoPath), StandardCopyOption.REPLACE_EXISTING);
        // Baseline count taken before the result is delivered.
        int toasts = ShadowToast.shownToastCount();
        // The result carries no data: the photo is in the file written above, not in the intent.
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, null);
        awaitAnswer(toasts);

        Intent adjust = Screens.started(screen);
        assertEquals(AdjustPhoto.class.getName(), adjust.getComponent().getClassName());
    }

    @Test
    public void theFaceCheckRejectsNoFaceAndATiltedFace() throws Exception {
        CustomViewDisplay screen = Screens.open(CustomViewDisplay.class, customSize());
        // A flat grey 160 x 200 image gives the detector no face to find.
        Bitmap grey = Bitmap.createBitmap(160, 200, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.GRAY);
        pickFromGallery(screen, png(grey));
        assertEquals("No face detected", ShadowToast.getTextOfLatestToast());

        // The sample turned 30° must be rejected as tilted.
        pickFromGallery(screen, photo(30));
        assertEquals("Please select a straight face", ShadowToast.getTextOfLatestToast());
        // Neither rejected pick starts AdjustPhoto.
        assertNull(Screens.started(screen));
    }

    @Test
    public void backingOutOfTheGallerySaysNothingAndAnUnreadablePickEndsTheWait() throws Exception {
        CustomViewDisplay screen = Screens.open(CustomViewDisplay.class, customSize());
        screen.findViewById(R.id.galleryButton).performClick();
        // A cancelled pick shows no toast at all.
        shadowOf(screen).receiveResult(Screens.started(screen), Activity.RESULT_CANCELED, null);
        assertNull(ShadowToast.getTextOfLatestToast());

        // Text bytes under a .png name, so the file opens but fails to decode.
        File text = new File(screen.getCacheDir(), "note.png");
        Files.write(text.toPath(), "no image".getBytes());
        pickFromGallery(screen, Uri.fromFile(text));
        // The message is compared exactly, trailing space included.
        assertEquals("Incompatible image ", ShadowToast.getTextOfLatestToast());
        // The latest dialog must not be left showing after the failed pick.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backAsksBeforeLeaving() {
        CustomViewDisplay screen = Screens.open(CustomViewDisplay.class, customSize());
        // System back goes through the dispatcher. The dialog's positive answer then finishes the
        // screen.
        screen.getOnBackPressedDispatcher().onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to go back?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle(100);
        assertTrue(screen.isFinishing());
    }
}
