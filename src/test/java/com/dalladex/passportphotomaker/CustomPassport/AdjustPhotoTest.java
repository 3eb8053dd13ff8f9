/*
 * Runs the crop screen under Robolectric with native graphics, so bitmaps are decoded, scaled and
 * compressed natively. adjustPhoto writes a 376 x 470 copy of the sample portrait as temp_img.png
 * into the app's PassportPhotoMaker folder and builds an intent that points at that folder. open
 * and awaitFace then run the main looper until the crop size moves away from the requested one.
 * The tests check the crop box around the face, the rotate and flip buttons, the saved crop and
 * its hand-off to FilterAdjust, and the back confirmation.
 */
package com.dalladex.passportphotomaker.CustomPassport;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.dalladex.passportphotomaker.R;
import com.dalladex.passportphotomaker.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdjustPhotoTest {

    /**
     * The 35 x 45 mm custom size in dots at 300 DPI: 35 / 25.4 × 300 ≈ 413.4 and 45 / 25.4 × 300 ≈
     * 531.5. They are sent as the Pixels1 and Pixels2 extras.
     */
    static final float PIXELS1 = 35 / 25.4f * 300, PIXELS2 = 45 / 25.4f * 300;

    /** temp_img.png as CustomViewDisplay leaves it (the sample fitted to the screen); AdjustPhoto's intent. */
    static Intent adjustPhoto() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File dir = app.getDir("PassportPhotoMaker", Context.MODE_PRIVATE);
        Bitmap sample = BitmapFactory.decodeResource(app.getResources(), R.drawable.passport_girl_sample);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "temp_img.png"))) {
            // 376 x 470 keeps a 4:5 shape (0.8), the ratio CustomViewDisplayTest asserts for the
            // temp_img.png that screen saves. The face coordinates asserted below are measured at
            // this size.
            Bitmap.createScaledBitmap(sample, 376, 470, true).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The imagePath extra names the folder, not the file, so temp_img.png must keep exactly
        // that name.
        return new Intent(app, AdjustPhoto.class).putExtra("imagePath", dir.getAbsolutePath())
                .putExtra("Pixels1", PIXELS1).putExtra("Pixels2", PIXELS2);
    }

    /** Opens the screen and runs the main looper until the face detection has placed the crop box. */
    static AdjustPhoto open(Intent intent) {
        AdjustPhoto screen = Screens.open(AdjustPhoto.class, intent);
        awaitFace(screen);
        return screen;
    }

    static void awaitFace(AdjustPhoto screen) {
        // The crop size grows from the requested one once a face is found.
        for (int i = 0; i < 300 && screen.pixels1 == screen.getIntent().getFloatExtra("Pixels1", 0); i++) {
            Screens.idle(100);
        }
        // One more idle after the change lets work posted alongside it run before the tests read
        // the crop rectangle.
        Screens.idle(100);
    }

    @Test
    public void placesTheCropBoxAroundTheFaceAtTheCustomRatio() throws Exception {
        AdjustPhoto screen = open(adjustPhoto());

        Rect crop = screen.cropImageView.getCropRect();
        // The box must keep the 35:45 shape, about 0.778, within 0.02.
        assertEquals(35 / 45f, crop.width() / (float) crop.height(), 0.02f);
        // The sample's face (head and neck) at 376 x 470 spans (105, 75) to (273, 341).
        assertTrue(crop.contains(new Rect(105, 75, 273, 341)));
        // 189 is the middle of the face span, (105 + 273) / 2, so the box is centred on the face
        // with 2 px of leeway.
        assertEquals(189, crop.centerX(), 2);

        // A later layout pass keeps the box.
        screen.cropImageView.requestLayout();
        // The box is read again after the layout pass and must equal the first Rect field for
        // field.
        Screens.idle(200);
        assertEquals(crop, screen.cropImageView.getCropRect());
    }

    @Test
    public void rotatesAndFlips() throws Exception {
        AdjustPhoto screen = open(adjustPhoto());

        screen.findViewById(R.id.rotate_right).performClick();
        // One right turn gives 90. Two left turns from there give 90 − 180 = −90, which is
        // reported as 270.
        assertEquals(90, screen.cropImageView.getRotatedDegrees());
        screen.findViewById(R.id.rotate_left).performClick();
        screen.findViewById(R.id.rotate_left).performClick();
        assertEquals(270, screen.cropImageView.getRotatedDegrees());
        screen.findViewById(R.id.flip_left).performClick();
        assertTrue(screen.cropImageView.isFlippedVertically());
        screen.findViewById(R.id.flip_right).performClick();
        assertTrue(screen.cropImageView.isFlippedHorizontally());
    }

    @Test
    public void doneSavesTheCropAndOpensFilterAdjust() throws Exception {
        AdjustPhoto screen = open(adjustPhoto());

        screen.findViewById(R.id.done_crop).performClick();
        // The looper gets 300 ms for the crop to be written and the next screen to be started.
        Screens.idle(300);

        Intent filters = Screens.started(screen);
        File dir = screen.getDir("PassportPhotoMaker", Context.MODE_PRIVATE);
        assertEquals(FilterAdjust.class.getName(), filters.getComponent().getClassName());
        assertEquals(dir.getAbsolutePath(), filters.getStringExtra("imagePath"));
        // Both size extras reach FilterAdjust unchanged, within 0.001.
        assertEquals(PIXELS1, filters.getFloatExtra("Pixels1", 0), 0.001f);
        assertEquals(PIXELS2, filters.getFloatExtra("Pixels2", 0), 0.001f);
        Bitmap cropped = CustomViewDisplayTest.decode(new File(dir, "temp_img_new.png"));
        // The saved temp_img_new.png keeps the 35:45 custom ratio.
        assertEquals(35 / 45f, cropped.getWidth() / (float) cropped.getHeight(), 0.02f);
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        // Screens.open is called directly, without awaiting face detection, because only the
        // dialog is checked.
        AdjustPhoto screen = Screens.open(AdjustPhoto.class, adjustPhoto());
        screen.findViewById(R.id.back_crop).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to go back?", shadowOf(dialog).getMessage().toString());
        // The negative answer keeps the screen open. System back then shows the dialog again, and
        // its positive answer finishes the screen.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Screens.idle(100);
        assertFalse(screen.isFinishing());
        screen.getOnBackPressedDispatcher().onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle(100);
        assertTrue(screen.isFinishing());
    }
}
