package com.dalladex.passportphotomaker.activities;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.dalladex.passportphotomaker.R;
import com.dalladex.passportphotomaker.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Twenty_ImagesTest {

    @Test
    public void tilesTheA4SheetSavesItAsJpegAndOpensShareImage() throws Exception {
        Twenty_Images sheet = Screens.open(Twenty_Images.class, start());
        Screens.idle(700);
        assertEquals(36, ((GridView) sheet.findViewById(R.id.grid_view)).getCount());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.device_show_layout).getVisibility());

        sheet.findViewById(R.id.save).performClick();
        sheet.findViewById(R.id.text_jpg).performClick();
        Screens.idle(1100);

        ShadowActivity.IntentForResult share = shadowOf(sheet).getNextStartedActivityForResult();
        assertEquals(ShareImage.class.getName(), share.intent.getComponent().getClassName());
        assertEquals(10, share.requestCode);
        Bitmap saved = saved(share.intent);
        assertEquals(1586, saved.getWidth());
        assertEquals(2244, saved.getHeight());
        ContentValues row = lastInsert();
        assertEquals("image/jpeg", row.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals("Pictures/PassportPhotoMaker", row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertTrue(row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).matches("PassportPhotoMaker_\\d{1,3}\\.jpeg"));
    }

    /** The intent CopiesFragment sends for A4: "SingleImage" = the folder holding temp_img.png (264 x 340). */
    private static Intent start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bitmap photo = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(app.getResources(), R.drawable.passport_girl_sample), 264, 340, true);
        File dir = app.getDir("PassportPhotoMaker", Context.MODE_PRIVATE);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "temp_img.png"))) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new Intent(app, Twenty_Images.class).putExtra("SingleImage", dir.toString());
    }

    private static Bitmap saved(Intent share) throws Exception {
        // Left open: closing a MediaStore stream needs --add-opens java.base/java.io on Java 17.
        Uri uri = Uri.parse(share.getStringExtra("imageToShare-uri"));
        return BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri));
    }

    private static ContentValues lastInsert() {
        List<InsertStatement> rows = shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements();
        return rows.get(rows.size() - 1).getContentValues();
    }
}
