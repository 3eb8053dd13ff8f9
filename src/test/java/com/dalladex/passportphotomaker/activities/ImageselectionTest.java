/*
 * Exercises Imageselection end to end. openWithPhoto starts it on a sample photo file with the
 * size and country extras. Each round-trip test taps a tool, lets the 1 s capture delay pass,
 * follows the started intent into the next screen, drives that screen and feeds its result back
 * with returnResult. Checks read the displayed bitmap, the photo files the screens exchange
 * through folder paths in extras, and the intents themselves. The remaining tests cover the
 * border, the effect sliders, reset, back and the gallery share.
 */
package com.dalladex.passportphotomaker.activities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dalladex.passportphotomaker.R;
import com.dalladex.passportphotomaker.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import static com.dalladex.passportphotomaker.CustomPassport.FilterAdjustTest.drag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageselectionTest {

    @Before
    public void pauseFrames() {
        // The eraser's ad button wiggles forever; frames then only run while Screens.idle advances the clock.
        ShadowChoreographer.setPaused(true);
    }

    /** Opens the screen with the extras its code reads: a file Uri of the chosen photo, the target size and country. */
    static Imageselection openWithPhoto() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        Bitmap photo = BitmapFactory.decodeResource(c.getResources(), R.drawable.passport_girl_sample);
        File f = new File(c.getCacheDir(), "chosen.png");
        try (FileOutputStream o = new FileOutputStream(f)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        // Width and height travel as strings; the copies test shows them coming out as the ints
        // 413 and 531.
        Intent i = new Intent(c, Imageselection.class)
                .putExtra("image_uri", Uri.fromFile(f).toString())
                .putExtra("width", "413").putExtra("editText_height", "531")
                .putExtra("country_name", "India").putExtra("country_width", "35 mm").putExtra("country_height", "45 mm");
        Imageselection a = Screens.open(Imageselection.class, i);
        // A short idle lets posted start-up work run before the views are read.
        Screens.idle(100);
        return a;
    }

    /** Writes temp_img.png, as Imageselection's capture of its 280x350 photo, and returns its folder. */
    static String capturedPhotoDir() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        Bitmap photo = BitmapFactory.decodeResource(c.getResources(), R.drawable.passport_girl_sample);
        File dir = StepCountActivityTest.photoDir();
        try (FileOutputStream o = new FileOutputStream(new File(dir, "temp_img.png"))) {
            // Scaled to 280x350, the size the opening test shows the sample takes once it is
            // fitted.
            Bitmap.createScaledBitmap(photo, 280, 350, true).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return dir.getAbsolutePath();
    }

    static Bitmap shown(ImageView v) {
        // Throws ClassCastException if the view holds anything other than a BitmapDrawable, so
        // each use also checks the drawable type.
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    static Bitmap file(String dir, String name) throws Exception {
        try (FileInputStream in = new FileInputStream(new File(dir, name))) {
            return BitmapFactory.decodeStream(in);
        }
    }

    static void tapNav(Activity a, int navId, int position) {
        ((ViewGroup) a.findViewById(navId)).getChildAt(position).performClick();
    }

    /** Taps, lets the screen's 1 s capture delay pass and returns the intent it started. */
    static Intent tapAndFollow(Activity a, Runnable tap) {
        tap.run();
        // 1200 ms covers the 1 s capture delay with 200 ms to spare.
        Screens.idle(1200);
        // A null from Screens.started means the tap started nothing, which fails the assertion
        // that follows.
        Intent next = Screens.started(a);
        assertNotNull(next);
        return next;
    }

    static void returnResult(Activity from, Activity to, Intent request) {
        // Replays the finished screen's result code and intent into the caller as the answer to
        // request, so the caller's result handling runs as it would on a device.
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        // The idle lets work posted by the result handler finish before the assertions.
        Screens.idle(100);
    }

    @Test
    public void opensTheChosenPhotoFittedAboveTheToolbars() throws Exception {
        Imageselection a = openWithPhoto();

        // 160x200 into 320 x (470 - 120 dp) keeps the aspect ratio: 280x350.
        Bitmap photo = shown((ImageView) a.findViewById(R.id.imageView));
        assertEquals(280, photo.getWidth());
        assertEquals(350, photo.getHeight());
        assertEquals(280, a.findViewById(R.id.set_image).getWidth());
        // The country label is the name, a line break, then width * height.
        assertEquals("India\n35 mm * 45 mm", ((TextView) a.findViewById(R.id.text_1)).getText().toString());
    }

    @Test
    public void suitsRoundTripLaysTheChosenSuitOverThePhoto() throws Exception {
        Imageselection a = openWithPhoto();
        // The capture hands SuitsActivity the folder holding temp_img.png at the fitted 280 px
        // width.
        Intent request = tapAndFollow(a, () -> a.findViewById(R.id.suits).performClick());
        assertEquals(SuitsActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(280, file(request.getStringExtra("image_uri"), "temp_img.png").getWidth());

        SuitsActivity suits = (SuitsActivity) Screens.follow(request);
        // Picking the fourth men's suit button and then position 2 of the bar ends the suits
        // screen with result 1 after a 1 s idle.
        suits.menSuitButtons[3].performClick();
        tapNav(suits, R.id.bottomify_nav, 2);
        Screens.idle(1000);
        assertEquals(1, shadowOf(suits).getResultCode());
        returnResult(suits, a, request);

        ImageView suit = a.findViewById(R.id.suit_img);
        assertEquals(View.VISIBLE, suit.getVisibility());
        assertNotNull(suit.getDrawable());
        // suitSelected becomes 1 once the suit result has been applied.
        assertEquals(1, a.suitSelected);
    }

    @Test
    public void backgroundRoundTripPaintsTheEditorsColourBehindThePhoto() throws Exception {
        Imageselection a = openWithPhoto();
        Intent request = tapAndFollow(a, () -> a.findViewById(R.id.bgchanger).performClick());
        assertEquals(EditActivity.class.getName(), request.getComponent().getClassName());

        EditActivity edit = (EditActivity) Screens.follow(request);
        // Swatch shadow_color4 then share returns result 5; after the round trip the backdrop view
        // shows #d50000 at (5,5).
        edit.findViewById(R.id.shadow_color4).performClick();
        edit.findViewById(R.id.share).performClick();
        Screens.idle(1200);
        assertEquals(5, shadowOf(edit).getResultCode());
        returnResult(edit, a, request);

        Bitmap bg = shown((ImageView) a.findViewById(R.id.passport_img_bg));
        assertEquals(Color.parseColor("#d50000"), bg.getPixel(5, 5));
    }

    @Test
    public void cropRoundTripShowsTheTracedPart() throws Exception {
        Imageselection a = openWithPhoto();
        ViewGroup cropButtons = a.findViewById(R.id.linear_crop);
        Intent request = tapAndFollow(a, () -> cropButtons.getChildAt(0).performClick());
        assertEquals(CropView.class.getName(), request.getComponent().getClassName());

        CropView crop = (CropView) Screens.follow(request);
        // The four traced corners span x 60..200 and y 80..280, so done returns result 2 with a
        // 140x200 cut.
        CropViewTest.trace(crop, 60, 80, 200, 80, 200, 280, 60, 280);
        crop.findViewById(R.id.done).performClick();
        Screens.idle(1200);
        assertEquals(2, shadowOf(crop).getResultCode());
        Bitmap cut = file(shadowOf(crop).getResultIntent().getStringExtra("image_Uri"), "temp_img.png");
        assertEquals(140, cut.getWidth());
        assertEquals(200, cut.getHeight());
        returnResult(crop, a, request);

        // The cut is fitted back into 320x350.
        Bitmap photo = shown((ImageView) a.findViewById(R.id.imageView));
        // Fitting 140x200 into 320x350 scales by min(320/140, 350/200) = 1.75, giving 245x350.
        assertEquals(245, photo.getWidth());
        assertEquals(350, photo.getHeight());
        // The photo's frame takes the cut's size, so it is not stretched back to the old one.
        assertEquals(245, a.imageView.getLayoutParams().width);
        assertEquals(350, a.imageView.getLayoutParams().height);
    }

    @Test
    public void eraseRoundTripHandsTheEraserItsFileAndReloadsTheResult() throws Exception {
        Imageselection a = openWithPhoto();
        ViewGroup cropButtons = a.findViewById(R.id.linear_crop);
        // Child 1 of the crop row opens the Eraser in manualErase mode, with the folder holding
        // the 280 px temp_img_crop.png.
        Intent request = tapAndFollow(a, () -> cropButtons.getChildAt(1).performClick());
        assertEquals(Eraser.class.getName(), request.getComponent().getClassName());
        assertEquals("manualErase", request.getStringExtra("from"));
        assertEquals(280, file(request.getStringExtra("image_Uri_Erase"), "temp_img_crop.png").getWidth());

        Activity eraser = Screens.follow(request);
        eraser.findViewById(R.id.done_eraser).performClick();
        Screens.idle(1000);
        assertEquals(3, shadowOf(eraser).getResultCode());
        // Kept to prove that the reload makes a new bitmap rather than reusing the old one.
        Bitmap before = a.baseBitmap;
        returnResult(eraser, a, request);

        assertNotSame(before, a.baseBitmap);
        assertEquals(280, a.baseBitmap.getWidth());
        // The reloaded bitmap is both the new base and the one the image view shows.
        assertSame(a.baseBitmap, shown(a.imageView));
    }

    @Test
    public void copiesOpensTheSheetScreenWithTheTargetSize() throws Exception {
        Imageselection a = openWithPhoto();
        // Position 3 of the lower bar opens CopiesActivity with the target size parsed from the
        // string extras into ints.
        Intent request = tapAndFollow(a, () -> tapNav(a, R.id.bottomify_nav1, 3));
        assertEquals(CopiesActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(413, request.getIntExtra("actual_width", 0));
        assertEquals(531, request.getIntExtra("actual_height", 0));
        assertEquals(280, file(request.getStringExtra("image_uri"), "temp_img.png").getWidth());
        assertTrue(Screens.follow(request) instanceof CopiesActivity);
    }

    @Test
    public void borderPadsThePhotoInTheChosenColour() throws Exception {
        Imageselection a = openWithPhoto();
        a.findViewById(R.id.border).performClick();
        // Swatch 5, then a border width of 30, pads the photo view by 30 px in that colour.
        a.findViewById(R.id.shadow_color5).performClick();
        ((SeekBar) a.findViewById(R.id.seekbar_border)).setProgress(30);
        Screens.idle(100);

        assertEquals(30, a.findViewById(R.id.imageView).getPaddingLeft());
        // The screenshot stays 280 wide, so the border is drawn inside the frame, and (10,10) lies
        // within the 30 px band.
        Bitmap shot = a.getScreenShot();
        assertEquals(Color.parseColor("#2962FF"), shot.getPixel(10, 10));
        assertEquals(280, shot.getWidth());
    }

    @Test
    public void theEffectsItemShowsTheChooserAndEachSliderChangesThePreview() throws Exception {
        Imageselection a = openWithPhoto();
        // Position 3 of the top bar opens the effects chooser.
        tapNav(a, R.id.bottomify_nav, 3);
        a.findViewById(R.id.brightness).performClick();
        SeekBar brightness = a.findViewById(R.id.valbar);
        assertTrue(brightness.isShown());
        // Red at (140,20) is sampled before and after brightness moves to 50, to show the photo
        // gets lighter.
        int before = Color.red(shown(a.imageView).getPixel(140, 20));
        brightness.setProgress(50);
        int after = Color.red(shown(a.imageView).getPixel(140, 20));
        assertTrue(before + " -> " + after, after > before);

        // Contrast and saturation from the same visible row; each slider, as a user drags it, changes the preview.
        int[][] effects = {{R.id.contrast, R.id.valbar_contrast, 100}, {R.id.saturation, R.id.valbar_sat, 0}};
        // Each row holds the button id, the slider id and the progress the slider is dragged to.
        for (int[] effect : effects) {
            View button = a.findViewById(effect[0]);
            assertTrue(button.isShown() && button.getWidth() > 0);
            button.performClick();
            SeekBar slider = a.findViewById(effect[1]);
            assertTrue(slider.isShown());
            Bitmap was = shown(a.imageView);
            drag(slider, effect[2]);
            // sameAs compares pixels, so any change to the preview passes.
            assertFalse(shown(a.imageView).sameAs(was));
        }
        // Brightness back to 0 from its +25 takes its offset off the grey preview once.
        int grey = Color.red(shown(a.imageView).getPixel(140, 260));
        drag(brightness, 0);
        // The last argument allows ±2 of rounding.
        assertEquals(grey - 25, Color.red(shown(a.imageView).getPixel(140, 260)), 2);
    }

    @Test
    public void resetBringsBackTheFirstPhotoEvenAfterACrop() throws Exception {
        Imageselection a = openWithPhoto();
        // A crop result (a 100x200 cut) replaces the working photo ...
        ViewGroup cropButtons = a.findViewById(R.id.linear_crop);
        Intent request = tapAndFollow(a, () -> cropButtons.getChildAt(0).performClick());
        // A blank 100x200 PNG is written into the crop folder as temp_img.png and returned with
        // result 2, the code the crop test sees on success.
        File dir = new File(request.getStringExtra("image_Uri_Crop"));
        try (FileOutputStream o = new FileOutputStream(new File(dir, "temp_img.png"))) {
            Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        shadowOf(a).receiveResult(request, 2, new Intent().putExtra("image_Uri", dir.getAbsolutePath()));
        // 350/200 = 1.75 and 100 × 1.75 = 175, so the cut is shown fitted by height.
        assertEquals(175, shown(a.imageView).getWidth());

        // ... reset, then the user moves brightness and contrast.
        a.findViewById(R.id.reset).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle(400);
        SeekBar brightness = a.findViewById(R.id.valbar);
        SeekBar contrast = a.findViewById(R.id.valbar_contrast);
        // After reset is confirmed through the dialog's positive button, starting a drag on both
        // sliders must still leave the 280 px first photo, not the 175 px cut.
        shadowOf(brightness).getOnSeekBarChangeListener().onStartTrackingTouch(brightness);
        shadowOf(contrast).getOnSeekBarChangeListener().onStartTrackingTouch(contrast);

        assertEquals(280, shown(a.imageView).getWidth());
    }

    @Test
    public void backAsksFirstAndLeavesWithResult150() throws Exception {
        Imageselection a = openWithPhoto();
        // Back only raises the exit question; yes then finishes with result 150.
        a.onBackPressed();
        assertEquals(View.VISIBLE, a.findViewById(R.id.exit_layout).getVisibility());
        assertFalse(a.isFinishing());

        a.findViewById(R.id.yes).performClick();
        assertEquals(150, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void shareSavesAJpegToTheGalleryAndOpensTheShareScreen() throws Exception {
        Imageselection a = openWithPhoto();
        // The file the gallery insert's bytes end up in, taken from StepCountActivityTest's helper
        // and decoded at the end.
        File gallery = StepCountActivityTest.nextMediaStoreFile();

        Intent share = tapAndFollow(a, () -> a.findViewById(R.id.share).performClick());
        assertEquals(ShareImage.class.getName(), share.getComponent().getClassName());
        // ShareImage gets the same Uri the screen saved to.
        assertEquals(a.savedImageUri.toString(), share.getStringExtra("imageToShare-uri"));
        // The first recorded insert carries the MediaStore row's MIME type and folder.
        ContentValues row = shadowOf(a.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("image/jpeg", row.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals("Pictures/PassportPhotoMaker", row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Bounds-only decoding reads the MIME type and size without allocating pixels.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(gallery.getPath(), o);
        assertEquals("image/jpeg", o.outMimeType);
        assertEquals(280, o.outWidth);
        assertEquals(350, o.outHeight);
    }
}
