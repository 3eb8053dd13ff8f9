/*
 * Drives the passport flow end to end under Robolectric with native graphics. SelectCountry
 * choices and a gallery photo pass through a real uCrop screen, and the intent that comes back
 * opens StepCountActivity. Its next button then walks the fragment steps until the save-format
 * panel shows. Saves are observed through the shadow ContentResolver: nextMediaStoreFile registers
 * one output file for the candidate row URIs before a format tap, and lastInsert reads the
 * inserted row back. The helpers are public static so other test classes can call them, and they
 * wait by idling the main looper for fixed numbers of milliseconds.
 */
package com.dalladex.passportphotomaker.activities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalladex.passportphotomaker.R;
import com.dalladex.passportphotomaker.Screens;
import com.dalladex.passportphotomaker.fragments.BorderAndEffectsFragment;
import com.dalladex.passportphotomaker.fragments.CopiesFragment;
import com.dalladex.passportphotomaker.fragments.SuitsFragment;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StepCountActivityTest {

    /**
     * Runs before every test in the class, including those that never open SelectCountry, so each
     * screen's frames advance only through Screens.idle.
     */
    @Before
    public void pauseFrames() {
        // SelectCountry's buttons pulse forever: frames then run only as the clock is advanced.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void passportPhotoGoesFromSelectCountryThroughTheFourStepsToASavedFile() throws Exception {
        Intent stepIntent = australianPassportFromTheGallery(Screens.open(SelectCountry.class, null));
        StepCountActivity steps = (StepCountActivity) Screens.follow(stepIntent);
        throughTheFourSteps(steps);

        // Must run before the format tap, because the stream has to be registered by the time the
        // activity opens the output for its inserted row.
        File saved = nextMediaStoreFile();
        steps.saveformat_layout.findViewById(R.id.rel_png).performClick();
        Screens.idle(1200);
        Intent share = Screens.started(steps);
        assertEquals(ShareImage.class.getName(), share.getComponent().getClassName());
        // The share extra carries the inserted row's content URI, so it has to sit under the
        // external images collection.
        assertTrue(share.getStringExtra("imageToShare-uri").startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
        assertEquals("image/png", lastInsert().getAsString(MediaStore.MediaColumns.MIME_TYPE));
        Bitmap photo = decode(saved);
        assertNotNull(photo);
        // The decoded file's height must equal the activity's availHeight, which ties the saved
        // image to the size worked out during the steps.
        assertEquals(steps.availHeight, photo.getHeight());
    }

    /** SelectCountry: passport, Australia, its photo type, a gallery photo and uCrop; the StepCountActivity intent. */
    public static Intent australianPassportFromTheGallery(SelectCountry select) throws Exception {
        select.findViewById(R.id.radio_passport).performClick();
        select.findViewById(R.id.rel1).performClick();
        // The 200 ms idle lets the country list open and lay out before a row holder is looked up.
        Screens.idle(200);
        // Position 4 has to resolve to Australia; the next assertion fails if the list order
        // changes.
        tapRow(select.findViewById(R.id.recyclerview), 4);
        assertEquals("Australia", select.selectedCountry);
        select.findViewById(R.id.rel2).performClick();
        Screens.idle(200);
        ((ViewGroup) row(select.findViewById(R.id.photoType_recycler_view), 0)).getChildAt(0).performClick();
        assertEquals("Passport (35 x 45 mm)", ((TextView) select.findViewById(R.id.photo_types_text)).getText().toString());
        select.findViewById(R.id.rel3).performClick();
        // The camera and gallery choice must be showing before the gallery button is tapped.
        assertEquals(View.VISIBLE, select.findViewById(R.id.rel_CG).getVisibility());
        select.findViewById(R.id.gallery).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(select).getNextStartedActivityForResult();
        // The picker's result is delivered straight to SelectCountry as RESULT_OK, with a file URI
        // of the sample PNG, so no real gallery runs.
        shadowOf(select).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(samplePhoto())));

        // The uCrop screen runs with the intent SelectCountry starts; its result goes back.
        Intent stepIntent = crop(select);
        assertEquals(StepCountActivity.class.getName(), stepIntent.getComponent().getClassName());
        assertEquals("passport", stepIntent.getStringExtra("cat"));
        // The intent carries 132 x 170 for the 35 x 45 mm type; openSteps passes the same pair for
        // "passport", so both entry paths give StepCountActivity the same size.
        assertEquals(132, stepIntent.getIntExtra("width", 0));
        assertEquals(170, stepIntent.getIntExtra("editText_height", 0));
        return stepIntent;
    }

    /** StepCountActivity: erase, suit, border and effects, copies, up to the save formats. */
    public static void throughTheFourSteps(StepCountActivity steps) {
        toTheCopiesStep(steps);
        // One more next after the Copies step replaces the steps with the save-format panel.
        next(steps);
        assertEquals(View.VISIBLE, steps.saveformat_layout.getVisibility());
    }

    /** StepCountActivity: erase, suit (one picked), border and effects, up to the copies step. */
    public static void toTheCopiesStep(StepCountActivity steps) {
        // The 600 ms idle lets the first fragment attach, so the title reads Erase before anything
        // is tapped.
        Screens.idle(600);
        assertEquals("Erase", title(steps));
        next(steps);
        assertEquals("Suit", title(steps));
        SuitsFragment suits = (SuitsFragment) steps.suitsFragment;
        // Picks the men's suit whose view id is 1 inside men_linearSuits before moving on.
        suits.getView().findViewById(R.id.men_linearSuits).findViewById(1).performClick();
        next(steps);
        assertEquals("Border and Effects", title(steps));
        assertTrue(steps.borderFragment instanceof BorderAndEffectsFragment);
        next(steps);
        assertEquals("Copies", title(steps));
        assertTrue(steps.copiesFragment instanceof CopiesFragment);
    }

    @Test
    public void bgPhotoRunsEraseBorderAndCopiesThenSavesAsJpgOrWebp() throws Exception {
        StepCountActivity steps = openSteps("bg");
        // With "bg", the step count is 3 and the suit step is skipped, so the first next goes from
        // Erase straight to Border and Effects.
        assertEquals(3, steps.stepNum);
        next(steps);
        assertEquals("Border and Effects", title(steps));
        next(steps);
        assertEquals("Copies", title(steps));
        // CopiesFragment receives 192 as actual_width on this path, not the 132 of the passport
        // path.
        assertEquals(192, steps.copiesFragment.getArguments().getInt("actual_width"));
        next(steps);
        assertEquals(View.VISIBLE, steps.saveformat_layout.getVisibility());

        // Each save gets its own file: a fresh stream is registered before every format tap, so
        // the JPEG and WebP bytes are checked separately.
        File jpg = nextMediaStoreFile();
        steps.saveformat_layout.findViewById(R.id.text_jpg).performClick();
        Screens.idle(1200);
        assertEquals("image/jpeg", lastInsert().getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertNotNull(decode(jpg));
        assertEquals(ShareImage.class.getName(), Screens.started(steps).getComponent().getClassName());

        next(steps);
        File webp = nextMediaStoreFile();
        steps.saveformat_layout.findViewById(R.id.rel_webp).performClick();
        Screens.idle(1200);
        ContentValues row = lastInsert();
        assertEquals("image/webp", row.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertTrue(row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).matches("PassportPhotoMaker_\\d+\\.webp"));
        assertEquals("Pictures/PassportPhotoMaker", row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        byte[] head = java.nio.file.Files.readAllBytes(webp.toPath());
        // A WebP file is a RIFF container whose bytes 8 to 11 read WEBP, so this checks the
        // written format and not only the MIME column.
        assertEquals("WEBP", new String(head, 8, 4, "US-ASCII"));
    }

    @Test
    public void previousAndBackGoOneStepBack() throws Exception {
        // Passport opens on Erase, so two next taps reach Border and Effects by way of Suit.
        StepCountActivity steps = openSteps("passport");
        next(steps);
        next(steps);
        assertEquals("Border and Effects", title(steps));

        steps.findViewById(R.id.previous).performClick();
        Screens.idle(100);
        assertEquals("Suit", title(steps));
        // Back-stack entries are named with the lower-case step; after each step back, the newest
        // entry must match the step shown.
        assertEquals("suit", topEntry(steps));
        steps.onBackPressed();
        Screens.idle(100);
        assertEquals("Erase", title(steps));
        assertEquals("erase", topEntry(steps));
        assertEquals(View.VISIBLE, steps.findViewById(R.id.linear_layout_buttons).getVisibility());
        // Back on the first step leaves the activity instead of popping further.
        steps.onBackPressed();
        assertTrue(steps.isFinishing());
    }

    // ---- helpers ----

    /** StepCountActivity started as SelectCountry starts it (for "bg" as the home screen does). */
    public static StepCountActivity openSteps(String cat) throws Exception {
        // The sample is copied into the private PassportPhotoMaker dir as temp_img.png, and
        // image_uri carries that directory rather than the file.
        Context app = RuntimeEnvironment.getApplication();
        File dir = app.getDir("PassportPhotoMaker", Context.MODE_PRIVATE);
        copy(samplePhoto(), new File(dir, "temp_img.png"));
        Intent intent = new Intent(app, StepCountActivity.class).putExtra("cat", cat).putExtra("image_uri", dir.getAbsolutePath());
        // Only "passport" gets the 132 x 170 size extras; "bg" starts without them.
        if (cat.equals("passport")) {
            intent.putExtra("width", 132).putExtra("editText_height", 170);
        }
        StepCountActivity steps = Screens.open(StepCountActivity.class, intent);
        Screens.idle(600);
        return steps;
    }

    public static File photoDir() {
        // Returns the same private directory that openSteps fills with temp_img.png.
        return RuntimeEnvironment.getApplication().getDir("PassportPhotoMaker", Context.MODE_PRIVATE);
    }

    static void copy(File from, File to) throws Exception {
        java.nio.file.Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    static String topEntry(StepCountActivity steps) {
        FragmentManager fm = steps.getSupportFragmentManager();
        // Reads the newest back-stack entry; with an empty stack the index is -1 and the lookup
        // fails.
        return fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName();
    }

    static ContentValues lastInsert() {
        // Insert statements pile up in order through a test, so the last one belongs to the most
        // recent save; with none recorded, the index is -1 and the lookup fails.
        List<ShadowContentResolver.InsertStatement> rows =
                shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements();
        return rows.get(rows.size() - 1).getContentValues();
    }

    /** A gallery photo: the app's sample portrait written as a PNG file. */
    public static File samplePhoto() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Bitmap bitmap = BitmapFactory.decodeResource(app.getResources(), R.drawable.passport_girl_sample);
        // The gallery source goes in the files dir, apart from the app's PassportPhotoMaker dir,
        // and is rewritten on each call.
        File file = new File(app.getFilesDir(), "gallery_photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Runs the uCrop screen SelectCountry started, feeds its result back and returns what comes next. */
    public static Intent crop(SelectCountry select) {
        // Takes the next started-for-result intent, which has to be uCrop's; an earlier unread
        // start would be taken here instead.
        ShadowActivity.IntentForResult request = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), request.intent.getComponent().getClassName());
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, request.intent).setup().get();
        // Idles up to 50 x 100 ms = 5 s for uCrop to crop and finish, stopping as soon as it is
        // finishing.
        for (int i = 0; i < 50 && !crop.isFinishing(); i++) {
            Screens.idle(100);
        }
        // uCrop's result code and intent are passed back unchanged, and SelectCountry's reaction,
        // the StepCountActivity start, is returned.
        shadowOf(select).receiveResult(request.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        return Screens.started(select);
    }

    /** The file that the next MediaStore row's stream writes to (whatever id the row gets). */
    public static File nextMediaStoreFile() throws Exception {
        // Every registered URI shares one FileOutputStream, so whichever id from 1 to 20 the
        // insert gets, its bytes land in this one file.
        File file = File.createTempFile("media", null, RuntimeEnvironment.getApplication().getFilesDir());
        FileOutputStream out = new FileOutputStream(file);
        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        for (int id = 1; id <= 20; id++) {
            resolver.registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + id), out);
        }
        return file;
    }

    public static Bitmap decode(File file) throws Exception {
        // The input stream is closed after decoding; BitmapFactory returns null for bytes it
        // cannot decode.
        try (FileInputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    public static View row(RecyclerView list, int position) {
        // Scrolling and idling first make sure a view holder exists, because
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        list.scrollToPosition(position);
        Screens.idle(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static void tapRow(RecyclerView list, int position) {
        row(list, position).performClick();
    }

    public static void next(StepCountActivity steps) {
        steps.findViewById(R.id.next).performClick();
        // 1600 ms covers the step change, so the title and fragments are updated before the caller
        // checks them.
        Screens.idle(1600);
    }

    public static String title(StepCountActivity steps) {
        return ((TextView) steps.findViewById(R.id.functionality_name)).getText().toString();
    }
}
