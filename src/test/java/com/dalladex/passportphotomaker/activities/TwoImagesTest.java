/*
 * Drives the two-photo A7 sheet screen under Robolectric with native graphics, starting from a
 * single-photo launch intent and going through the save-format panel to the share screen. Each
 * test opens the screen and idles so the grid and its bitmaps get built. It then clicks the save
 * button and a format row, and idles again before reading the started activity or the last
 * media-store insert. The third test covers the paywall: one PNG save per unlock, and a locked
 * WEBP row that offers an ad and reports when none loads.
 */
package com.dalladex.passportphotomaker.activities;

import android.content.DialogInterface;
import android.graphics.Bitmap;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TwoImagesTest {

    @Test
    public void tilesTheA7SheetSavesItAsJpegAndOpensShareImage() throws Exception {
        TwoImages sheet = Screens.open(TwoImages.class, Sheets.singleImage(TwoImages.class));
        Screens.idle(700);
        // Four cells is the tile count the A7 grid must show, and the device preview layout must
        // be visible once the grid is filled.
        assertEquals(4, ((GridView) sheet.findViewById(R.id.grid_view)).getCount());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.device_show_layout).getVisibility());

        Bitmap saved = Sheets.save(sheet, R.id.text_jpg, "jpeg");
        // 558 x 792 px is the saved sheet size the screen must produce, so any change to tile or
        // sheet size moves these numbers.
        assertEquals(558, saved.getWidth());
        assertEquals(792, saved.getHeight());
    }

    @Test
    public void pngSavesAgainAfterComingBackFromShareImage() throws Exception {
        TwoImages sheet = Screens.open(TwoImages.class, Sheets.singleImage(TwoImages.class));
        Screens.idle(700);
        // Two rounds show that the save path works again after the share screen returns, so the
        // second click must also reach ShareImage and insert a PNG.
        for (int save = 0; save < 2; save++) {
            sheet.findViewById(R.id.save).performClick();
            sheet.findViewById(R.id.rel_png).performClick();
            Screens.idle(1100);
            ShadowActivity.IntentForResult share = shadowOf(sheet).getNextStartedActivityForResult();
            assertEquals(ShareImage.class.getName(), share.intent.getComponent().getClassName());
            assertEquals(558, Sheets.saved(share.intent).getWidth());
            assertEquals("image/png", Sheets.lastInsert().getAsString(MediaStore.MediaColumns.MIME_TYPE));
            // Handing back RESULT_CANCELED is how a return from ShareImage reaches the sheet, and
            // the next round starts from that state.
            shadowOf(sheet).receiveResult(share.intent, TwoImages.RESULT_CANCELED, null);
        }
    }

    @Test
    public void pngIsOneSavePerUnlockAndALockedWebpAdSaysWhenNoneLoads() throws Exception {
        AdmobConsent.sharedPreferences_consent = null; // as on a first run: onCreate gathers consent
        TwoImages sheet = Screens.open(TwoImages.class, Sheets.singleImage(TwoImages.class));
        Screens.idle(700);
        sheet.findViewById(R.id.save).performClick();
        sheet.findViewById(R.id.rel_png).performClick();
        // The second PNG tap, with no new unlock, must open the subscription screen instead of
        // saving again, and the format panel must hide.
        sheet.findViewById(R.id.rel_png).performClick();
        ShadowActivity.IntentForResult premium = shadowOf(sheet).getNextStartedActivityForResult();
        assertEquals(SubscriptionActivity.class.getName(), premium.intent.getComponent().getClassName());
        // No extras are sent: the subscription screen is opened bare from this path.
        assertNull(premium.intent.getExtras());
        assertEquals(View.INVISIBLE, sheet.findViewById(R.id.linear_saveformat).getVisibility());
        // The first PNG save still completes after the wait and starts ShareImage.
        Screens.idle(1100);
        assertEquals(ShareImage.class.getName(),
                shadowOf(sheet).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // onCreate opens WEBP for everyone; the lock as the fields start shows the ad offer.
        sheet.webpUnlocked = false;
        sheet.findViewById(R.id.save).performClick();
        sheet.findViewById(R.id.rel_webp).performClick();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Watch Ad !!!", ((TextView) offer.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The positive button asks for an ad, but none is loaded in this run, so the toast must
        // appear and no activity may start.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle(100);
        assertEquals("No Ad, Please try later.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(sheet).getNextStartedActivityForResult());
    }
}
