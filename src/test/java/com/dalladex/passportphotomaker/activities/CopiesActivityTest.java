/*
 * Checks the copies screen opened for a 413x531 px photo: each fixed paper size starts its own
 * sheet screen with the photo handed over, the two custom sheets stay closed until the
 * subscription flag is set, and each save format writes a gallery row and file and then opens the
 * share screen. openCopies starts the screen with the intent extras the caller sends; sheet and
 * assertSaved do one tap each and read the intent it started. Screens.started pops one intent per
 * call, so every call sees only the screen started by its own tap.
 */
package com.dalladex.passportphotomaker.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.View;

import com.dalladex.passportphotomaker.R;
import com.dalladex.passportphotomaker.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import static com.dalladex.passportphotomaker.activities.ImageselectionTest.capturedPhotoDir;
import static com.dalladex.passportphotomaker.activities.ImageselectionTest.file;
import static com.dalladex.passportphotomaker.activities.ImageselectionTest.tapNav;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CopiesActivityTest {

    /** Opens the copies screen as Imageselection's Copies item does, for a 413x531 px photo. */
    static CopiesActivity openCopies() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CopiesActivity.class)
                .putExtra("image_uri", capturedPhotoDir()).putExtra("actual_width", 413).putExtra("actual_height", 531);
        CopiesActivity copies = Screens.open(CopiesActivity.class, i);
        Screens.idle(100);
        return copies;
    }

    /** Taps a paper size and returns the sheet screen it starts, after checking the photo it hands over. */
    static Intent sheet(CopiesActivity copies, int id) throws Exception {
        // Tab 0 of the bottom bar shows the paper sizes; the save formats are on tab 3.
        tapNav(copies, R.id.bottomify_nav, 0);
        assertEquals(View.VISIBLE, copies.findViewById(R.id.copies_layout).getVisibility());
        copies.findViewById(id).performClick();
        Intent next = Screens.started(copies);
        // The photo goes to the sheet at twice the target size.
        Bitmap photo = file(next.getStringExtra("SingleImage"), "temp_img.png");
        // 826 = 2 x 413 and 1062 = 2 x 531, taken from the actual_width and actual_height extras.
        assertEquals(826, photo.getWidth());
        assertEquals(1062, photo.getHeight());
        // Lets the work started by the tap finish before the next paper size is tapped on the same
        // screen.
        Screens.idle(400);
        return next;
    }

    @Test
    public void paperSizesOpenTheirSheetScreens() throws Exception {
        CopiesActivity copies = openCopies();
        assertEquals(TwoImages.class.getName(), sheet(copies, R.id.text_A7).getComponent().getClassName());
        assertEquals(Eight_Images.class.getName(), sheet(copies, R.id.rel_A5).getComponent().getClassName());
        assertEquals(Twenty_Images.class.getName(), sheet(copies, R.id.rel_A4).getComponent().getClassName());
        Intent a6 = sheet(copies, R.id.text_A6);
        assertEquals(FourImage.class.getName(), a6.getComponent().getClassName());
        // Only the A6 intent is followed all the way to a running screen.
        assertEquals(FourImage.class, Screens.follow(a6).getClass());
    }

    @Test
    public void customSheetsNeedASubscription() throws Exception {
        CopiesActivity copies = openCopies();
        copies.findViewById(R.id.rel_cus).performClick();
        assertEquals("Please subscribe to create custom copies.", ShadowToast.getTextOfLatestToast());
        copies.findViewById(R.id.rel_custom).performClick();
        assertEquals("Please subscribe to create Custom Copies with Size.", ShadowToast.getTextOfLatestToast());
        // While unsubscribed, neither tap starts any screen, only the toasts.
        assertNull(Screens.started(copies));

        // commit writes synchronously, so the very next click already reads the flag as true.
        RuntimeEnvironment.getApplication().getSharedPreferences("Passport_subscribePref", 0)
                .edit().putBoolean("subscribePassport", true).commit();
        copies.findViewById(R.id.rel_cus).performClick();
        assertEquals(CustomCopies.class.getName(), Screens.started(copies).getComponent().getClassName());
        copies.findViewById(R.id.rel_custom).performClick();
        assertEquals(Custom_Size_Copies.class.getName(), Screens.started(copies).getComponent().getClassName());
    }

    @Test
    public void thePhotoIsSavedAsJpgPngOrWebpAndShared() throws Exception {
        CopiesActivity copies = openCopies();
        tapNav(copies, R.id.bottomify_nav, 3);
        assertEquals(View.VISIBLE, copies.findViewById(R.id.linear_saveformat).getVisibility());

        assertSaved(copies, R.id.text_jpg, "image/jpeg", ".jpeg");
        assertSaved(copies, R.id.rel_png, "image/png", ".png");
        assertSaved(copies, R.id.rel_webp, "image/webp", ".webp");
    }

    static void assertSaved(CopiesActivity copies, int id, String mime, String extension) throws Exception {
        // Taken before the click; the decode at the end reads this file as the saved image.
        File gallery = StepCountActivityTest.nextMediaStoreFile();
        copies.findViewById(id).performClick();
        // 1100 ms of app time lets the save run and the share screen start.
        Screens.idle(1100);

        Intent share = Screens.started(copies);
        assertEquals(ShareImage.class.getName(), share.getComponent().getClassName());
        assertEquals(copies.savedImageUri.toString(), share.getStringExtra("imageToShare-uri"));
        // Insert statements pile up across the three saves in one test, so only the last row
        // belongs to this save.
        List<org.robolectric.shadows.ShadowContentResolver.InsertStatement> rows = shadowOf(copies.getContentResolver()).getInsertStatements();
        ContentValues row = rows.get(rows.size() - 1).getContentValues();
        assertEquals(mime, row.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        // Only the suffix of the display name is fixed; the rest of the name is not checked.
        assertEquals(true, row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).endsWith(extension));
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(gallery.getPath(), o);
        assertEquals(mime, o.outMimeType);
        // The saved file keeps the captured photo's own 280x350 size, not the 413x531 given as
        // extras.
        assertEquals(280, o.outWidth);
        assertEquals(350, o.outHeight);
    }
}
