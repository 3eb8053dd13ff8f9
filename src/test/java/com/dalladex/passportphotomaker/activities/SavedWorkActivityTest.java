/*
 * Robolectric tests for the saved-work screen, which lists the app's images from the device
 * gallery. Each test first seeds MediaStore rows backed by real 30x40 PNG files through saved(),
 * then opens the screen with open() and inspects the grid, taps a tile's buttons, or answers the
 * delete dialog. sharedStorage runs before every test and must come before any saved() call,
 * because inserted rows take their _data path from the external storage directory it registers.
 * file() maps a row's Uri back to its _data file and returns null once the row is gone, which lets
 * the tests prove that a copy exists or that a delete happened.
 */
package com.dalladex.passportphotomaker.activities;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dalladex.passportphotomaker.R;
import com.dalladex.passportphotomaker.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SavedWorkActivityTest {

    /**
     * External storage root for the current test; the view test expects the copied image directly
     * under its Pictures/PassportPhotoMaker folder.
     */
    private File storage;

    @Before
    public void sharedStorage() {
        // Robolectric's own MediaStore (FakeMediaProvider) keeps _data under the external storage directory:
        // name that directory as the device does, so the screen's "/storage/emulated/0/Pictures/..." filter applies.
        storage = new File(RuntimeEnvironment.getApplication().getFilesDir(), "storage/emulated/0");
        // The directory is created before it is registered so that rows written under it have a
        // parent chain to build on.
        storage.mkdirs();
        // Must be set before any insert, since the provider derives each row's _data path from
        // this directory at insert time.
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
    }

    /** Saves a 30x40 PNG into the gallery as the app's save screens do on Android 10+. */
    private static Uri saved(String name) throws IOException {
        // Defaults to the app's own gallery folder; the two-argument form lets a test put an image
        // elsewhere, such as "Camera".
        return saved("PassportPhotoMaker", name);
    }

    private static Uri saved(String folder, String name) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        // For folder "Camera" this gives "Pictures/Camera", so the file is outside the app's
        // folder even if its display name looks like the app's.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + folder);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The provider assigns the row's _data path from RELATIVE_PATH and DISPLAY_NAME; the
        // bitmap is written there next.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // Written at the row's _data path: closing a provider stream needs java.io opened to Robolectric.
        File file = file(uri);
        // The folder under the storage root may not exist yet for a new relative path.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // A fixed 30x40 size lets the view test prove that a copy kept the pixels by checking
            // a width of 30.
            Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return uri;
    }

    private static File file(Uri uri) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            // Returns null when the query finds no row, which is how the delete test shows that
            // the gallery entry was removed.
            return c.moveToFirst() ? new File(c.getString(0)) : null;
        }
    }

    private static SavedWorkActivity open() {
        SavedWorkActivity screen = Screens.open(SavedWorkActivity.class, null);
        // Idling lets the screen's posted loading work finish before a test reads the grid.
        Screens.idle(200);
        return screen;
    }

    private static View tile(SavedWorkActivity screen, int position, int id) {
        // getChildAt counts laid-out children only, so the tile must be on screen; position 0 is
        // the first visible tile.
        return ((GridView) screen.findViewById(R.id.gridView1)).getChildAt(position).findViewById(id);
    }

    private static void answerDeleteDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirms a live dialog is showing before its positive button is clicked.
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle(100); // the dialog posts its button click
    }

    @Test
    public void showsTheEmptyStateWhenNothingIsSaved() {
        SavedWorkActivity screen = open();
        // rel1 is expected visible when the query finds nothing.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rel1).getVisibility());
        assertEquals(0, ((GridView) screen.findViewById(R.id.gridView1)).getChildCount());
    }

    @Test
    public void listsOnlyTheAppsSavedImages() throws IOException {
        // Two images in the app folder and one with the same naming in Camera: the screen must
        // filter by folder, not by file name.
        saved("PassportPhotoMaker_1.png");
        saved("PassportPhotoMaker_2.png");
        saved("Camera", "PassportPhotoMaker_3.png");

        SavedWorkActivity screen = open();
        GridView grid = screen.findViewById(R.id.gridView1);
        // Adapter count and child count are both 2, so both images are listed and laid out, and
        // the Camera one is absent.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(2, grid.getChildCount());
        assertEquals(View.GONE, screen.findViewById(R.id.rel1).getVisibility());
    }

    @Test
    public void tappingATileViewsACopyOfTheImage() throws IOException {
        saved("PassportPhotoMaker_7.png");
        SavedWorkActivity screen = open();

        tile(screen, 0, R.id.imageView1).performClick();
        Intent view = Screens.started(screen);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        // The viewed Uri resolves to a new file whose name keeps the PassportPhotoMaker_ prefix
        // and .png suffix.
        File copy = file(view.getData());
        assertTrue(copy.getName().startsWith("PassportPhotoMaker_") && copy.getName().endsWith(".png"));
        assertEquals(new File(storage, "Pictures/PassportPhotoMaker"), copy.getParentFile());
        // Width 30 matches the seeded bitmap, so the copy holds the same image.
        assertEquals(30, BitmapFactory.decodeStream(new FileInputStream(copy)).getWidth());
    }

    @Test
    public void shareSendsTheImageThroughAChooser() throws IOException {
        saved("PassportPhotoMaker_7.png");
        SavedWorkActivity screen = open();

        tile(screen, 0, R.id.share).performClick();
        Intent chooser = Screens.started(screen);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        // A non-null file proves the shared stream Uri is a live MediaStore row.
        assertNotNull(file(send.getParcelableExtra(Intent.EXTRA_STREAM)));
    }

    @Test
    public void deleteAsksThenRemovesTheImage() throws IOException {
        Uri first = saved("PassportPhotoMaker_1.png");
        saved("PassportPhotoMaker_2.png");
        SavedWorkActivity screen = open();

        // The test expects tile 0 to be the first saved image, since it later checks that exactly
        // that row is gone.
        tile(screen, 0, R.id.delete).performClick();
        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals("Delete Image !!!", title.getText().toString());
        answerDeleteDialog();

        assertNull(file(first)); // its gallery entry is gone
        // One image remains after deleting one of two.
        assertEquals(1, ((GridView) screen.findViewById(R.id.gridView1)).getAdapter().getCount());
    }

    @Test
    public void deletingTheLastImageLeavesNoTileBehind() throws IOException {
        saved("PassportPhotoMaker_1.png");
        SavedWorkActivity screen = open();

        tile(screen, 0, R.id.delete).performClick();
        answerDeleteDialog();

        // With the only image deleted, the grid holds no tile and the empty-state panel returns.
        assertEquals(0, ((GridView) screen.findViewById(R.id.gridView1)).getChildCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rel1).getVisibility());
    }

    @Test
    public void backClosesTheScreen() {
        SavedWorkActivity screen = open();
        // goBack is a click handler and is called here with no View.
        screen.goBack(null);
        assertTrue(screen.isFinishing());
    }
}
