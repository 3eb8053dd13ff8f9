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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.dalladex.passportphotomaker.R;
import com.dalladex.passportphotomaker.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Custom_Size_CopiesTest {

    @Test
    public void laysThreeCopiesOnA100By120MmSheetAndSavesItAsWebp() throws Exception {
        Custom_Size_Copies sheet = Screens.open(Custom_Size_Copies.class, start());
        Screens.idle(100);
        ((EditText) sheet.findViewById(R.id.editText_width)).setText("100");
        ((EditText) sheet.findViewById(R.id.editText_height)).setText("120");
        ((EditText) sheet.findViewById(R.id.editText_copies)).setText("3");
        sheet.findViewById(R.id.ok).performClick();
        Screens.idle(2100);
        assertEquals(3, ((GridView) sheet.findViewById(R.id.grid_view)).getCount());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.device_show_layout).getVisibility());

        sheet.findViewById(R.id.save).performClick();
        sheet.findViewById(R.id.rel_webp).performClick();
        Screens.idle(1100);

        ShadowActivity.IntentForResult share = shadowOf(sheet).getNextStartedActivityForResult();
        assertEquals(ShareImage.class.getName(), share.intent.getComponent().getClassName());
        assertEquals(10, share.requestCode);
        Bitmap saved = saved(share.intent);
        assertEquals(754, saved.getWidth()); // 2 x (int) (100 mm x 96 / 25.4)
        assertEquals(906, saved.getHeight());
        ContentValues row = lastInsert();
        assertEquals("image/webp", row.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals("Pictures/PassportPhotoMaker", row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertTrue(row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).matches("PassportPhotoMaker_\\d{1,3}\\.webp"));
    }

    @Test
    public void sizesAndCopiesKeepToTheirLimits() throws Exception {
        Custom_Size_Copies sheet = Screens.open(Custom_Size_Copies.class, start());
        Screens.idle(100);
        EditText width = sheet.findViewById(R.id.editText_width);
        EditText height = sheet.findViewById(R.id.editText_height);
        EditText copies = sheet.findViewById(R.id.editText_copies);
        Spinner unit = sheet.findViewById(R.id.spinner_paperSize);

        width.setText("501");
        assertEquals("Please enter width less than or equal to 500", ShadowToast.getTextOfLatestToast());
        assertEquals("", width.getText().toString());
        width.setText("60");
        unit.setSelection(1); // cm
        Screens.idle(100);
        assertEquals("Please enter width less than or equal to 50", ShadowToast.getTextOfLatestToast());
        assertEquals("", width.getText().toString());
        width.setText("10");
        height.setText("21");
        unit.setSelection(2); // inch
        Screens.idle(100);
        assertEquals("Please enter height less than or equal to 20", ShadowToast.getTextOfLatestToast());

        unit.setSelection(0);
        Screens.idle(100);
        width.setText("100");
        height.setText("120");
        copies.setText("5"); // 2 x 2 fit
        assertEquals("Please select copies in between 1 to 4", ShadowToast.getTextOfLatestToast());
        assertEquals("", copies.getText().toString());
        copies.setText("1");
        width.setText("1.5");
        sheet.findViewById(R.id.ok).performClick();
        assertEquals("Please enter valid dimensions", ShadowToast.getTextOfLatestToast());
        sheet.findViewById(R.id.ok).performClick();
        assertEquals("Please enter all details", ShadowToast.getTextOfLatestToast());
    }

    /** The intent CopiesFragment sends for the custom size: "SingleImage" = the folder holding temp_img.png (264 x 340). */
    private static Intent start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bitmap photo = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(app.getResources(), R.drawable.passport_girl_sample), 264, 340, true);
        File dir = app.getDir("PassportPhotoMaker", Context.MODE_PRIVATE);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "temp_img.png"))) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new Intent(app, Custom_Size_Copies.class).putExtra("SingleImage", dir.toString());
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
