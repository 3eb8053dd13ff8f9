/*
 * Tests the final custom-passport screen, fed as FilterAdjust feeds it. filteredPhoto writes a 320
 * x 411 sample as temp_img_new.png and sets MainUiScreen's static custom width and height. output
 * builds the intent that points at that folder. The tests cover the fitted preview, closing on a
 * missing photo, the MediaStore save and its Uri passed to ShareImage, the change and subscribe
 * buttons, the return of a new subscriber, and the back dialog. galleryImage, which reads a saved
 * image back through the content resolver, is shared with the other tests.
 */
package com.dalladex.passportphotomaker.CustomPassport;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.dalladex.passportphotomaker.R;
import com.dalladex.passportphotomaker.Screens;
import com.dalladex.passportphotomaker.activities.MainUiScreen;
import com.dalladex.passportphotomaker.activities.ShareImage;
import com.dalladex.passportphotomaker.activities.SubscriptionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomPassportOutPutTest {

    /**
     * The same dot sizes as in AdjustPhotoTest, ≈ 413.4 x 531.5 for 35 x 45 mm at 300 DPI.
     */
    static final float PIXELS1 = 35 / 25.4f * 300, PIXELS2 = 45 / 25.4f * 300;

    /** temp_img_new.png as FilterAdjust leaves it and the 35 x 45 mm size MainUiScreen keeps; its folder. */
    static File filteredPhoto() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // 3.7795275591 px per mm is 96 / 25.4, so 35 mm ≈ 132.28 px and 45 mm ≈ 170.08 px. These
        // are static fields, so they must be set before the screen opens.
        MainUiScreen.custom_width_pixel = (float) (35 * 3.7795275591);
        MainUiScreen.custom_height_pixel = (float) (45 * 3.7795275591);
        File dir = app.getDir("PassportPhotoMaker", Context.MODE_PRIVATE);
        Bitmap sample = BitmapFactory.decodeResource(app.getResources(), R.drawable.passport_girl_sample);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "temp_img_new.png"))) {
            // 320 x 411 is close to 35:45 (0.7786 against 0.7778), the shape a FilterAdjust result
            // would have.
            Bitmap.createScaledBitmap(sample, 320, 411, true).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return dir;
    }

    /** The screen's intent, as FilterAdjust sends it. */
    static Intent output() throws Exception {
        File dir = filteredPhoto();
        return new Intent(RuntimeEnvironment.getApplication(), CustomPassportOutPut.class).putExtra("imagePath", dir.getAbsolutePath())
                .putExtra("Pixels1", PIXELS1).putExtra("Pixels2", PIXELS2);
    }

    /** The image saved to the gallery (MediaStore) under uri. */
    static Bitmap galleryImage(Context screen, String uri) throws Exception {
        // The Uri string is parsed back into a Uri. try-with-resources closes the stream even when
        // decoding throws, and decodeStream returns null for bytes it cannot decode.
        try (InputStream in = screen.getContentResolver().openInputStream(Uri.parse(uri))) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void previewsThePhotoFittedToTheScreen() throws Exception {
        CustomPassportOutPut screen = Screens.open(CustomPassportOutPut.class, output());
        Screens.idle(100);

        assertTrue(screen.outputImageView.getDrawable() != null);
        int w = screen.imageLayout.getWidth(), h = screen.imageLayout.getHeight();
        // The preview layout keeps the photo's 320:411 shape within 0.01.
        assertEquals(320 / 411f, w / (float) h, 0.01f);
        // Fitted means at least one side of the preview fills the root layout exactly.
        assertTrue(w == screen.rootLayout.getWidth() || h == screen.rootLayout.getHeight());
    }

    @Test
    public void aMissingPhotoClosesTheScreen() {
        // The folder exists but holds no temp_img_new.png, so the screen must finish while it is
        // being opened.
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "nothing");
        dir.mkdirs();
        assertTrue(Screens.open(CustomPassportOutPut.class, new Intent(RuntimeEnvironment.getApplication(),
                CustomPassportOutPut.class).putExtra("imagePath", dir.getAbsolutePath())).isFinishing());
    }

    @Test
    public void saveWritesTwiceTheCustomSizeToTheGalleryThenShares() throws Exception {
        CustomPassportOutPut screen = Screens.open(CustomPassportOutPut.class, output());
        Screens.idle(100);

        screen.findViewById(R.id.save).performClick();
        Screens.idle(300);

        Intent share = Screens.started(screen);
        assertEquals(ShareImage.class.getName(), share.getComponent().getClassName());
        // The saved image is a MediaStore item under the external images collection.
        assertTrue(share.getStringExtra("imageToShare-uri").startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
        Bitmap photo = galleryImage(screen, share.getStringExtra("imageToShare-uri"));
        // Fitted inside 2 x (132 x 170) px.
        assertTrue(photo.getWidth() == 264 || photo.getHeight() == 340);
        // Each side stays within twice the custom size; either side can be the one that reaches
        // its bound.
        assertTrue(photo.getWidth() <= 264 && photo.getHeight() <= 340);
    }

    @Test
    public void theChangeButtonsGoBackToFilterAdjust() throws Exception {
        // A new screen is opened for each button, because each click finishes the screen it was
        // made on.
        for (int id : new int[]{R.id.change_filter, R.id.change_adjust, R.id.change_button}) {
            CustomPassportOutPut screen = Screens.open(CustomPassportOutPut.class, output());
            screen.findViewById(id).performClick();
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void subscribeOpensTheSubscriptionScreen() throws Exception {
        CustomPassportOutPut screen = Screens.open(CustomPassportOutPut.class, output());
        screen.findViewById(R.id.subscribe_button).performClick();

        Intent subscribe = Screens.started(screen);
        assertEquals(SubscriptionActivity.class.getName(), subscribe.getComponent().getClassName());
        // The extras carry the calling screen's name and FilterAdjust as the screen to go to.
        assertEquals("CustomPassportOutPut", subscribe.getStringExtra("activity"));
        assertEquals("FilterAdjust", subscribe.getStringExtra("activityTo"));
    }

    @Test
    public void aSubscriberComingBackIsTakenToCutBgSuitCopyOnce() throws Exception {
        // A controller is used so the lifecycle can be stepped by hand, as when the user comes
        // back from another screen.
        ActivityController<CustomPassportOutPut> controller = Robolectric.buildActivity(CustomPassportOutPut.class, output()).setup();
        CustomPassportOutPut screen = controller.get();
        Screens.idle(100);
        // Without the flag, coming back starts nothing.
        controller.pause().stop().restart().start().resume();
        assertNull(Screens.started(screen));

        // commit is synchronous, so the flag is stored before the next resume reads it.
        screen.getSharedPreferences("Passport_subscribePref", 0).edit().putBoolean("subscribePassport", true).commit();
        controller.pause().stop().restart().start().resume();
        // With the flag, the restart opens CutBgSuitCopy on the same PassportPhotoMaker folder.
        Intent cut = Screens.started(screen);
        assertEquals(CutBgSuitCopy.class.getName(), cut.getComponent().getClassName());
        assertEquals(screen.getDir("PassportPhotoMaker", Context.MODE_PRIVATE).getAbsolutePath(), cut.getStringExtra("imagePath"));

        // A further restart finishes the screen instead of starting CutBgSuitCopy again, so the
        // hand-off happens only once.
        controller.pause().stop().restart();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        CustomPassportOutPut screen = Screens.open(CustomPassportOutPut.class, output());
        // System back goes through the dispatcher. Its dialog's positive answer must finish the
        // screen.
        screen.getOnBackPressedDispatcher().onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to go back?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle(100);
        assertTrue(screen.isFinishing());
    }
}
