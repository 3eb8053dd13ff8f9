package com.dalladex.passportphotomaker.activities;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.dalladex.passportphotomaker.R;
import com.dalladex.passportphotomaker.Screens;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test support for the sheet screens: the photo they tile and what their save writes. */
public final class Sheets {
    private Sheets() {
    }

    /** The intent CopiesFragment sends: "SingleImage" = the folder holding temp_img.png (264 x 340). */
    static Intent singleImage(Class<? extends Activity> screen) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bitmap photo = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(app.getResources(), R.drawable.passport_girl_sample), 264, 340, true);
        File dir = app.getDir("PassportPhotoMaker", Context.MODE_PRIVATE);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "temp_img.png"))) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new Intent(app, screen).putExtra("SingleImage", dir.toString());
    }

    /**
     * Taps save and the format button; checks that the image went to Pictures/PassportPhotoMaker with that
     * type and that ShareImage opened for result 10 with it; returns the saved image.
     */
    public static Bitmap save(Activity sheet, int formatButton, String extension) throws Exception {
        return saved(saveForShare(sheet, formatButton, extension));
    }

    /** The same save; the ShareImage intent it started. */
    public static Intent saveForShare(Activity sheet, int formatButton, String extension) {
        sheet.findViewById(R.id.save).performClick();
        sheet.findViewById(formatButton).performClick();
        Screens.idle(1100);

        ShadowActivity.IntentForResult share = shadowOf(sheet).getNextStartedActivityForResult();
        assertEquals(ShareImage.class.getName(), share.intent.getComponent().getClassName());
        assertEquals(10, share.requestCode);
        ContentValues row = lastInsert();
        assertEquals("image/" + extension, row.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals("Pictures/PassportPhotoMaker", row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertTrue(row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).matches("PassportPhotoMaker_\\d{1,3}\\." + extension));
        return share.intent;
    }

    public static Bitmap saved(Intent share) throws Exception {
        // Left open: closing a MediaStore stream needs --add-opens java.base/java.io on Java 17.
        Uri uri = Uri.parse(share.getStringExtra("imageToShare-uri"));
        return BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri));
    }

    static ContentValues lastInsert() {
        List<InsertStatement> rows = shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements();
        return rows.get(rows.size() - 1).getContentValues();
    }
}
