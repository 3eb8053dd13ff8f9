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
public class FourImageTest {

    @Test
    public void tilesTheA6SheetSavesItAsPngAndOpensShareImage() throws Exception {
        Intent start = start();
        FourImage sheet = Screens.open(FourImage.class, start);
        Screens.idle(700);
        assertEquals(9, ((GridView) sheet.findViewById(R.id.grid_view)).getCount());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.device_show_layout).getVisibility());

        sheet.findViewById(R.id.save).performClick();
        sheet.findViewById(R.id.rel_png).performClick();
        Screens.idle(1100);

        ShadowActivity.IntentForResult share = shadowOf(sheet).getNextStartedActivityForResult();
        assertEquals(ShareImage.class.getName(), share.intent.getComponent().getClassName());
        assertEquals(10, share.requestCode);
        Bitmap saved = saved(share.intent);
        assertEquals(792, saved.getWidth());
        assertEquals(1118, saved.getHeight());
        Bitmap photo = BitmapFactory.decodeFile(start.getStringExtra("SingleImage") + "/temp_img.png");
        assertEquals(photo.getPixel(132, 120), saved.getPixel(2 * 264 + 132, 2 * 340 + 120));
        ContentValues row = lastInsert();
        assertEquals("image/png", row.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals("Pictures/PassportPhotoMaker", row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertTrue(row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).matches("PassportPhotoMaker_\\d{1,3}\\.png"));
    }

    /** The intent CopiesFragment sends for A6: "SingleImage" = the folder holding temp_img.png (264 x 340). */
    private static Intent start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bitmap photo = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(app.getResources(), R.drawable.passport_girl_sample), 264, 340, true);
        File dir = app.getDir("PassportPhotoMaker", Context.MODE_PRIVATE);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "temp_img.png"))) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new Intent(app, FourImage.class).putExtra("SingleImage", dir.toString());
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
