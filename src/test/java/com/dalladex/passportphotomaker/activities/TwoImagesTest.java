package com.dalladex.passportphotomaker.activities;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dalladex.passportphotomaker.R;
import com.dalladex.passportphotomaker.Screens;
import com.dalladex.passportphotomaker.openadclasses.AdmobConsent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TwoImagesTest {

    @Test
    public void tilesTheA7SheetSavesItAsJpegAndOpensShareImage() throws Exception {
        TwoImages sheet = Screens.open(TwoImages.class, start());
        Screens.idle(700);
        assertEquals(4, ((GridView) sheet.findViewById(R.id.grid_view)).getCount());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.device_show_layout).getVisibility());

        sheet.findViewById(R.id.save).performClick();
        sheet.findViewById(R.id.text_jpg).performClick();
        Screens.idle(1100);

        ShadowActivity.IntentForResult share = shadowOf(sheet).getNextStartedActivityForResult();
        assertEquals(ShareImage.class.getName(), share.intent.getComponent().getClassName());
        assertEquals(10, share.requestCode);
        Bitmap saved = saved(share.intent);
        assertEquals(558, saved.getWidth());
        assertEquals(792, saved.getHeight());
        ContentValues row = lastInsert();
        assertEquals("image/jpeg", row.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals("Pictures/PassportPhotoMaker", row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertTrue(row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).matches("PassportPhotoMaker_\\d{1,3}\\.jpeg"));
    }

    @Test
    public void pngSavesAgainAfterComingBackFromShareImage() throws Exception {
        TwoImages sheet = Screens.open(TwoImages.class, start());
        Screens.idle(700);
        for (int save = 0; save < 2; save++) {
            sheet.findViewById(R.id.save).performClick();
            sheet.findViewById(R.id.rel_png).performClick();
            Screens.idle(1100);
            ShadowActivity.IntentForResult share = shadowOf(sheet).getNextStartedActivityForResult();
            assertEquals(ShareImage.class.getName(), share.intent.getComponent().getClassName());
            assertEquals(558, saved(share.intent).getWidth());
            assertEquals("image/png", lastInsert().getAsString(MediaStore.MediaColumns.MIME_TYPE));
            shadowOf(sheet).receiveResult(share.intent, TwoImages.RESULT_CANCELED, null);
        }
    }

    @Test
    public void pngIsOneSavePerUnlockAndALockedWebpAdSaysWhenNoneLoads() throws Exception {
        AdmobConsent.sharedPreferences_consent = null; // as on a first run: onCreate gathers consent
        TwoImages sheet = Screens.open(TwoImages.class, start());
        Screens.idle(700);
        sheet.findViewById(R.id.save).performClick();
        sheet.findViewById(R.id.rel_png).performClick();
        sheet.findViewById(R.id.rel_png).performClick();
        ShadowActivity.IntentForResult premium = shadowOf(sheet).getNextStartedActivityForResult();
        assertEquals(SubscriptionActivity.class.getName(), premium.intent.getComponent().getClassName());
        assertNull(premium.intent.getExtras());
        assertEquals(View.INVISIBLE, sheet.findViewById(R.id.linear_saveformat).getVisibility());
        Screens.idle(1100);
        assertEquals(ShareImage.class.getName(),
                shadowOf(sheet).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // onCreate opens WEBP for everyone; the lock as the fields start shows the ad offer.
        sheet.webpUnlocked = false;
        sheet.findViewById(R.id.save).performClick();
        sheet.findViewById(R.id.rel_webp).performClick();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Watch Ad !!!", ((TextView) offer.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle(100);
        assertEquals("No Ad, Please try later.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(sheet).getNextStartedActivityForResult());
    }

    /** The intent CopiesFragment sends for A7: "SingleImage" = the folder holding temp_img.png (264 x 340). */
    private static Intent start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bitmap photo = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(app.getResources(), R.drawable.passport_girl_sample), 264, 340, true);
        File dir = app.getDir("PassportPhotoMaker", Context.MODE_PRIVATE);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "temp_img.png"))) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new Intent(app, TwoImages.class).putExtra("SingleImage", dir.toString());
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
