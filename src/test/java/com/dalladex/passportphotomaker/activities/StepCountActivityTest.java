package com.dalladex.passportphotomaker.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StepCountActivityTest {

    @Before
    public void pauseFrames() {
        // SelectCountry's buttons pulse forever: frames then run only as the clock is advanced.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void passportPhotoGoesFromSelectCountryThroughTheFourStepsToASavedFile() throws Exception {
        // SelectCountry: passport, Australia, its photo type, then a gallery photo.
        SelectCountry select = Screens.open(SelectCountry.class, null);
        select.findViewById(R.id.radio_passport).performClick();
        select.findViewById(R.id.rel1).performClick();
        Screens.idle(200);
        tapRow(select.findViewById(R.id.recyclerview), 4);
        assertEquals("Australia", select.selectedCountry);
        select.findViewById(R.id.rel2).performClick();
        Screens.idle(200);
        ((ViewGroup) row(select.findViewById(R.id.photoType_recycler_view), 0)).getChildAt(0).performClick();
        assertEquals("Passport (35 x 45 mm)", ((TextView) select.findViewById(R.id.photo_types_text)).getText().toString());
        select.findViewById(R.id.rel3).performClick();
        assertEquals(View.VISIBLE, select.findViewById(R.id.rel_CG).getVisibility());
        select.findViewById(R.id.gallery).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(select).getNextStartedActivityForResult();
        shadowOf(select).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(samplePhoto())));

        // The uCrop screen runs with the intent SelectCountry starts; its result goes back.
        Intent stepIntent = crop(select);
        assertEquals(StepCountActivity.class.getName(), stepIntent.getComponent().getClassName());
        assertEquals("passport", stepIntent.getStringExtra("cat"));
        assertEquals(132, stepIntent.getIntExtra("width", 0));
        assertEquals(170, stepIntent.getIntExtra("editText_height", 0));

        // StepCountActivity: erase, suit, border and effects, copies, then the PNG save.
        StepCountActivity steps = (StepCountActivity) Screens.follow(stepIntent);
        Screens.idle(600);
        assertEquals("Erase", title(steps));
        next(steps);
        assertEquals("Suit", title(steps));
        SuitsFragment suits = (SuitsFragment) steps.suitsFragment;
        suits.getView().findViewById(R.id.men_linearSuits).findViewById(1).performClick();
        next(steps);
        assertEquals("Border and Effects", title(steps));
        assertTrue(steps.borderFragment instanceof BorderAndEffectsFragment);
        next(steps);
        assertEquals("Copies", title(steps));
        assertTrue(steps.copiesFragment instanceof CopiesFragment);
        next(steps);
        assertEquals(View.VISIBLE, steps.saveformat_layout.getVisibility());

        File saved = nextMediaStoreFile();
        steps.saveformat_layout.findViewById(R.id.rel_png).performClick();
        Screens.idle(1200);
        Intent share = Screens.started(steps);
        assertEquals(ShareImage.class.getName(), share.getComponent().getClassName());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1", share.getStringExtra("imageToShare-uri"));
        Bitmap photo = decode(saved);
        assertNotNull(photo);
        assertEquals(steps.availHeight, photo.getHeight());
    }

    // ---- helpers ----

    /** A gallery photo: the app's sample portrait written as a PNG file. */
    static File samplePhoto() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Bitmap bitmap = BitmapFactory.decodeResource(app.getResources(), R.drawable.passport_girl_sample);
        File file = new File(app.getFilesDir(), "gallery_photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Runs the uCrop screen SelectCountry started, feeds its result back and returns what comes next. */
    static Intent crop(SelectCountry select) {
        ShadowActivity.IntentForResult request = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), request.intent.getComponent().getClassName());
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, request.intent).setup().get();
        for (int i = 0; i < 50 && !crop.isFinishing(); i++) {
            Screens.idle(100);
        }
        shadowOf(select).receiveResult(request.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        return Screens.started(select);
    }

    /** The file that the next MediaStore insert's stream writes to. */
    static File nextMediaStoreFile() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "media_1");
        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        resolver.setNextDatabaseIdForInserts(0);
        resolver.registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), new FileOutputStream(file));
        return file;
    }

    static Bitmap decode(File file) throws Exception {
        try (FileInputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        Screens.idle(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void tapRow(RecyclerView list, int position) {
        row(list, position).performClick();
    }

    static void next(StepCountActivity steps) {
        steps.findViewById(R.id.next).performClick();
        Screens.idle(1600);
    }

    static String title(StepCountActivity steps) {
        return ((TextView) steps.findViewById(R.id.functionality_name)).getText().toString();
    }
}
