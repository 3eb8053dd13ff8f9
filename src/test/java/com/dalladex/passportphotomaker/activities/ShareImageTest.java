/*
 * Robolectric tests for the screen shown after a sheet is saved, which receives the sheet's
 * content Uri in the "imageToShare-uri" extra. saveASheet inserts a red 558x792 PNG as a
 * MediaStore row before each test, and open() starts the screen on that Uri. The tests check the
 * displayed image and its full view, the share chooser, printing through the RecordingPrintManager
 * shadow that captures what is handed to the print service, the viewer intent, back and home
 * navigation, and the promo tiles filled from a local PromoServer. releaseAsyncTasks resets the
 * AsyncTask shadow after every test because one test holds its tasks in a list. button() finds a
 * Button by its text anywhere in a screen's view tree.
 */
package com.dalladex.passportphotomaker.activities;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalladex.passportphotomaker.R;
import com.dalladex.passportphotomaker.Screens;
import com.dalladex.passportphotomaker.openadclasses.AdmobConsent;
import com.dalladex.server.PromoServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareImageTest {

    /** Records what PrintHelper hands to the system print service (no print service here). */
    @Implements(PrintManager.class)
    public static class RecordingPrintManager {
        /**
         * Static so that the print test can read them after the click; they keep the last job's
         * values from one test to the next.
         */
        public static String jobName;
        public static PrintDocumentAdapter adapter;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            jobName = name;
            adapter = documentAdapter;
            // No PrintJob is returned, as there is no print service to run one.
            return null;
        }
    }

    /**
     * The saved sheet's Uri as a string, the form in which the screen's extra carries it.
     */
    private String uri;

    @Before
    public void saveASheet() throws Exception {
        AdmobConsent.sharedPreferences_consent = null; // as on a first run: no ad or rate dialog flow
        uri = gallerySheet(558, 792);
    }

    @After
    public void releaseAsyncTasks() {
        // Undoes the executor override from the promo test, so AsyncTasks in later tests run
        // again.
        ShadowPausedAsyncTask.reset();
    }

    @Test
    public void showsTheSavedImageAndItsFullView() {
        ShareImage share = open();
        assertTrue(((TextView) share.findViewById(R.id.image_saved)).getText().toString()
                .startsWith("Image Saved to Gallery:\n"));
        Bitmap shown = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.saved_img)).getDrawable()).getBitmap();
        // The display may be scaled, so only the ratio is compared: 558 / 792 is about 0.705.
        assertEquals(558 / 792f, shown.getWidth() / (float) shown.getHeight(), 0.01f);
        // A red centre pixel shows that the screen decoded the saved sheet, not some other image.
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));

        share.findViewById(R.id.saved_img).performClick();
        // Tapping the image opens the full-view panel showOutPut.
        assertEquals(View.VISIBLE, share.findViewById(R.id.showOutPut).getVisibility());
        assertNotNull(((ImageView) share.findViewById(R.id.display_out_put)).getDrawable());
    }

    @Test
    public void sharesTheSavedImage() {
        ShareImage share = open();
        share.findViewById(R.id.multiple).performClick();
        Intent chooser = Screens.started(share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Passport Photo Maker", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The shared stream is the saved sheet's own Uri.
        assertEquals(Uri.parse(uri), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Created by Passport Photo Maker App", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://play.google.com/store/apps/details?id=com.dalladex.passportphotomaker",
                send.getStringExtra(Intent.EXTRA_TEXT));
        // The read grant lets the receiving app open the content Uri.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The share button stays disabled after a tap and is expected clickable again within 3000
        // ms.
        assertFalse(share.findViewById(R.id.multiple).isClickable());
        Screens.idle(3000);
        assertTrue(share.findViewById(R.id.multiple).isClickable());
    }

    @Test
    @Config(shadows = RecordingPrintManager.class)
    public void printsTheSavedImageFittedToThePage() throws Exception {
        ShareImage share = open();
        button(share, "Print").performClick();
        assertFalse(RecordingPrintManager.jobName.isEmpty());
        // Reads private fields of the print adapter that PrintHelper builds, so this check depends
        // on the print library's internal field names.
        Field bitmap = RecordingPrintManager.adapter.getClass().getDeclaredField("mBitmap");
        bitmap.setAccessible(true);
        // The exact bitmap the screen decoded is printed, not a new copy of it.
        assertSame(share.decodedBitmap, bitmap.get(RecordingPrintManager.adapter));
        Field fit = RecordingPrintManager.adapter.getClass().getDeclaredField("mFittingMode");
        fit.setAccessible(true);
        // SCALE_MODE_FIT scales the whole image into the page.
        assertEquals(androidx.print.PrintHelper.SCALE_MODE_FIT, fit.get(RecordingPrintManager.adapter));
    }

    @Test
    public void opensTheSavedImageInAViewer() {
        ShareImage share = open();
        button(share, "View").performClick();
        Intent view = Screens.started(share);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(uri), view.getData());
        assertEquals("image/*", view.getType());
    }

    @Test
    public void goesBackOrHome() {
        ShareImage share = open();
        button(share, "Back").performClick();
        // Back only finishes the screen.
        assertTrue(share.isFinishing());

        share = open();
        button(share, "Home").performClick();
        Intent home = Screens.started(share);
        assertEquals(MainUiScreen.class.getName(), home.getComponent().getClassName());
        // Home clears the stack down to MainUiScreen and also finishes this screen.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(share.isFinishing());
    }

    @Test
    public void fillsThePromoListAndOpensATilesStorePage() {
        // The screen's promo list request is answered by this local server on port 8089.
        PromoServer.start(8089);
        ShareImage share = open();
        // Polls up to 50 times 100 ms until the seventh name is filled, then again until the first
        // icon has loaded.
        for (int i = 0; i < 50 && ((TextView) share.findViewById(R.id.app_name7)).getText().length() == 0; i++) {
            Screens.idle(100);
        }
        for (int i = 0; i < 50 && ((ImageButton) share.findViewById(R.id.app_id1)).getDrawable() == null; i++) {
            Screens.idle(100);
        }
        assertEquals("Sample Notes", ((TextView) share.findViewById(R.id.app_name1)).getText().toString());
        assertEquals("Sample Recipes", ((TextView) share.findViewById(R.id.app_name7)).getText().toString());
        assertNotNull(((ImageButton) share.findViewById(R.id.app_id1)).getDrawable());

        share.findViewById(R.id.app_id3).performClick();
        Intent store = Screens.started(share);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The third tile opens the store details page of the third promo app.
        assertEquals("market://details?id=com.example.promo.three", store.getDataString());
    }

    @Test
    public void aTileTappedBeforeTheListLoadsOpensThePublisherSearch() {
        List<Runnable> held = new ArrayList<>();
        // Tasks are collected in held and never run, so the promo list never loads.
        ShadowPausedAsyncTask.overrideExecutor(held::add); // the list request has not answered yet
        ShareImage share = open();
        share.findViewById(R.id.app_id2).performClick();
        Intent store = Screens.started(share);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // With no list loaded, a tile falls back to a publisher search in the store.
        assertEquals("market://search?q=pub:Sample Studio", store.getDataString());
    }

    private ShareImage open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareImage.class)
                .putExtra("imageToShare-uri", uri);
        return Screens.open(ShareImage.class, intent);
    }

    /** A sheet saved as the sheet screens save it on API 29+: a MediaStore row, then the PNG through its Uri. */
    private static String gallerySheet(int width, int height) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "PassportPhotoMaker_7.png");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/PassportPhotoMaker");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Bitmap sheet = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        sheet.eraseColor(Color.RED);
        // The PNG is written through the content Uri, so the data reaches the row's file without a
        // java.io path.
        OutputStream out = resolver.openOutputStream(uri); // left open, as the app leaves it
        sheet.compress(Bitmap.CompressFormat.PNG, 100, out);
        return uri.toString();
    }

    public static Button button(Activity activity, String text) {
        List<View> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), text, found);
        // Returns the first match in tree order; with no match, get(0) throws
        // IndexOutOfBoundsException.
        return (Button) found.get(0);
    }

    private static void collect(View view, String text, List<View> found) {
        // contentEquals compares the text by content because getText returns a CharSequence, not a
        // String.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }
}
