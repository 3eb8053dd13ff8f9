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
public class CustomCopiesTest {

    @Test
    public void laysFiveCopiesOnA6AndSavesThePngSheet() throws Exception {
        CustomCopies sheet = Screens.open(CustomCopies.class, start());
        ((Spinner) sheet.findViewById(R.id.spinner_paperSize)).setSelection(1);
        Screens.idle(100);
        ((EditText) sheet.findViewById(R.id.editText_copies)).setText("5");
        sheet.findViewById(R.id.ok).performClick();
        Screens.idle(700);
        assertEquals(5, ((GridView) sheet.findViewById(R.id.grid_view)).getCount());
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
        ContentValues row = lastInsert();
        assertEquals("image/png", row.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals("Pictures/PassportPhotoMaker", row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertTrue(row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).matches("PassportPhotoMaker_\\d{1,3}\\.png"));
    }

    @Test
    public void copiesMustFitThePaper() throws Exception {
        CustomCopies sheet = Screens.open(CustomCopies.class, start());
        Screens.idle(100);
        EditText copies = sheet.findViewById(R.id.editText_copies);
        Spinner paper = sheet.findViewById(R.id.spinner_paperSize);

        copies.setText("5"); // A7 holds 2 x 2
        assertEquals("Please select copies in between 1 to 4", ShadowToast.getTextOfLatestToast());
        assertEquals("", copies.getText().toString());
        copies.setText("0");
        assertEquals("Please enter atleast one copy", ShadowToast.getTextOfLatestToast());
        assertEquals("", copies.getText().toString());
        sheet.findViewById(R.id.ok).performClick();
        assertEquals("Please enter atleast one copy.", ShadowToast.getTextOfLatestToast());

        paper.setSelection(1);
        Screens.idle(100);
        copies.setText("9"); // A6 holds 3 x 3
        assertEquals("9", copies.getText().toString());
        paper.setSelection(0);
        Screens.idle(100);
        assertEquals("Please select copies in between 1 to 4", ShadowToast.getTextOfLatestToast());
        assertEquals("", copies.getText().toString());
    }

    /** The intent CopiesFragment sends for the custom copies: "SingleImage" = the folder holding temp_img.png (264 x 340). */
    private static Intent start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bitmap photo = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(app.getResources(), R.drawable.passport_girl_sample), 264, 340, true);
        File dir = app.getDir("PassportPhotoMaker", Context.MODE_PRIVATE);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "temp_img.png"))) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new Intent(app, CustomCopies.class).putExtra("SingleImage", dir.toString());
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
