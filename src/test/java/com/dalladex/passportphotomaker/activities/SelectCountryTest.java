/*
 * Robolectric tests for the screen where the user picks a photo type, country and size before
 * taking or choosing a photo. Each test gets a freshly opened screen from openScreen, then clicks
 * the type radio buttons and the rows rel1 (country), rel2 (photo type) and rel3 (continue), and
 * checks labels, toasts and the screen's widthPx, heightPx and country_photoTypes fields. The
 * expected pixel sizes follow 3.7795277 px per mm and 37.795277 px per cm; a 2 inch size gives 192
 * px, that is 96 per inch. The last test runs CameraPlus for real and reuses crop, decode, row and
 * samplePhoto from StepCountActivityTest to check the cropped output. assertAppFont is static so
 * that other screen tests can run the same font check.
 */
package com.dalladex.passportphotomaker.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dalladex.passportphotomaker.R;
import com.dalladex.passportphotomaker.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import static com.dalladex.passportphotomaker.activities.StepCountActivityTest.crop;
import static com.dalladex.passportphotomaker.activities.StepCountActivityTest.decode;
import static com.dalladex.passportphotomaker.activities.StepCountActivityTest.row;
import static com.dalladex.passportphotomaker.activities.StepCountActivityTest.samplePhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectCountryTest {

    /**
     * Screen under test; tests read, and in one case overwrite, its package-visible fields
     * directly.
     */
    SelectCountry select;

    @Before
    public void openScreen() {
        // The camera and gallery buttons pulse forever: frames then run only as the clock moves.
        ShadowChoreographer.setPaused(true);
        // Opened with no intent, so the screen starts with no preselected type or country.
        select = Screens.open(SelectCountry.class, null);
        Screens.idle(200);
    }

    @Test
    public void everyTextTakesTheAppFontFromTheAssets() {
        assertAppFont(select.findViewById(R.id.rel_root));
    }

    /**
     * Each TextView under the root has the typeface made from fonts/Gilroy-Regular.ttf (the same cached one); the
     * items that lists and spinners make later, and a toolbar's title, are not walked.
     */
    static void assertAppFont(View view) {
        // Adapter views, recycler views and toolbars are skipped; any other ViewGroup is walked
        // down to its TextView leaves.
        if (view instanceof ViewGroup && !(view instanceof AdapterView || view instanceof RecyclerView
                || view instanceof Toolbar)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                assertAppFont(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView) {
            Typeface font = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/Gilroy-Regular.ttf");
            // The view's toString is the failure message, so a failure names the view whose
            // typeface differs; assertSame needs the very instance returned above.
            assertSame(view.toString(), font, ((TextView) view).getTypeface());
        }
    }

    @Test
    public void countryListHolds124CountriesAndATappedOneSetsItsSizeAndPhotoTypes() {
        // The passport type is chosen first so the country list opens with passport sizes.
        select.findViewById(R.id.radio_passport).performClick();
        select.findViewById(R.id.rel1).performClick();
        Screens.idle(200);
        RecyclerView list = select.findViewById(R.id.recyclerview);
        assertEquals(View.VISIBLE, select.findViewById(R.id.recycler_root).getVisibility());
        // The country adapter holds 124 entries.
        assertEquals(124, list.getAdapter().getItemCount());

        pickCountry("Bahamas");
        assertEquals("Bahamas", label(R.id.select_country));
        assertEquals(List.of("Passport (5 x 4 cm)"), select.country_photoTypes);
        // Centimetre sizes scale by 37.795277 px per cm: 5 cm gives about 188.98 px wide and 4 cm
        // about 151.18 px high.
        assertEquals(5 * 37.795277f, select.widthPx, 0.01f);
        assertEquals(4 * 37.795277f, select.heightPx, 0.01f);

        // Somalia has its own size and list, not the previous country's.
        select.findViewById(R.id.rel1).performClick();
        pickCountry("Somalia");
        assertEquals("Somalia", label(R.id.select_country));
        assertEquals(List.of("Passport (35 x 45 mm)"), select.country_photoTypes);
        // Millimetre sizes scale by 3.7795277: 35 mm gives about 132.28 px, replacing the previous
        // country's 188.98.
        assertEquals(35 * 3.7795277f, select.widthPx, 0.01f);
        // Picking a country hides the list again as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, select.findViewById(R.id.recycler_root).getVisibility());
    }

    @Test
    public void searchBoxPicksACountry() {
        select.findViewById(R.id.rel1).performClick();
        AutoCompleteTextView search = select.findViewById(R.id.choose);
        search.requestFocus();
        // The partial text "Indi" must filter the suggestions so that "India" comes first.
        search.setText("Indi");
        // Idling lets the adapter's filtering finish before its first item is read.
        Screens.idle(300);
        assertEquals("India", search.getAdapter().getItem(0));
        // The test window has no focus, so no drop-down opens: its tap on the first suggestion is
        // made here as the drop-down makes it.
        ListView suggestions = new ListView(select);
        suggestions.setAdapter(search.getAdapter());
        // The new ListView shares the search adapter, so position 0 refers to "India" just as the
        // real drop-down would report it.
        search.getOnItemClickListener().onItemClick(suggestions, search, 0, 0);
        assertEquals("India", label(R.id.select_country));
        // 2 inch at 96 px per inch gives 192 px.
        assertEquals(192f, select.widthPx, 0.01f);
        assertEquals(List.of("Passport (2 x 2 inch)"), select.country_photoTypes);
    }

    @Test
    public void photoRowAsksForWhatIsMissingAndThePhotoTypeSetsTheSize() {
        select.findViewById(R.id.rel3).performClick();
        // The messages depend on what is missing: neither type nor country, then country alone for
        // rel2, then country alone once visa is chosen.
        assertEquals("Please select type and country", ShadowToast.getTextOfLatestToast());
        select.findViewById(R.id.rel2).performClick();
        assertEquals("Please select Country", ShadowToast.getTextOfLatestToast());
        select.findViewById(R.id.radio_visa).performClick();
        select.findViewById(R.id.rel3).performClick();
        assertEquals("Please select country", ShadowToast.getTextOfLatestToast());

        // Choosing a country asks for the photo type again.
        select.findViewById(R.id.rel1).performClick();
        Screens.idle(200);
        pickCountry("Mexico");
        select.findViewById(R.id.rel3).performClick();
        // A picked country alone is not enough; the photo type is still asked for.
        assertEquals("Please select type", ShadowToast.getTextOfLatestToast());

        // A dummy width makes the next assertions prove that tapping a type recomputes the size
        // instead of keeping an earlier one.
        select.widthPx = 1;
        select.findViewById(R.id.rel2).performClick();
        Screens.idle(200);
        ((ViewGroup) row(select.findViewById(R.id.photoType_recycler_view), 0)).getChildAt(0).performClick();
        assertEquals("Passport (3.5 x 4.5 cm)", label(R.id.photo_types_text));
        // 3.5 cm at 37.795277 px per cm gives about 132.28 px; 4.5 cm gives about 170.08 px.
        assertEquals(3.5f * 37.795277f, select.widthPx, 0.01f);
        assertEquals(4.5f * 37.795277f, select.heightPx, 0.01f);
        select.findViewById(R.id.rel3).performClick();
        // Once type, country and size are all set, rel3 shows the rel_CG panel instead of a toast.
        assertEquals(View.VISIBLE, select.findViewById(R.id.rel_CG).getVisibility());
    }

    @Test
    public void typeButtonsFixIndianSizesAndCustomSizeOpensTheDimensionsPanel() {
        // The stamp type fixes the country as INDIA, hides the country picker, and sets 20 x 25
        // mm, about 75.59 x 94.49 px.
        select.findViewById(R.id.radio_stamp).performClick();
        assertEquals("INDIA", label(R.id.select_country));
        assertEquals(View.GONE, select.findViewById(R.id.spin_country).getVisibility());
        assertEquals(20 * 3.7795277f, select.widthPx, 0.01f);
        assertEquals(25 * 3.7795277f, select.heightPx, 0.01f);

        select.findViewById(R.id.radio_pancard).performClick();
        assertEquals("Pan Card (INDIA)", label(R.id.photo_types_text));
        // Pan card sets a height of 35 mm, about 132.28 px.
        assertEquals(35 * 3.7795277f, select.heightPx, 0.01f);
        // Visa then asks for its country, as its label says, instead of keeping the Indian size.
        select.findViewById(R.id.radio_visa).performClick();
        select.findViewById(R.id.rel3).performClick();
        // After visa, rel3 asks for a country again because the fixed Indian country from stamp
        // and pan card is dropped.
        assertEquals("Please select country", ShadowToast.getTextOfLatestToast());

        select.findViewById(R.id.radio_customSize).performClick();
        assertEquals("Enter Dimensions", label(R.id.select_country));
        select.findViewById(R.id.rel1).performClick();
        assertEquals(View.VISIBLE, select.findViewById(R.id.rel_customDimen).getVisibility());
        // assertNotEquals accepts either INVISIBLE or GONE for the country list while the
        // dimensions panel is shown.
        assertNotEquals(View.VISIBLE, select.findViewById(R.id.recycler_root).getVisibility());
    }

    @Test
    public void customSizeKeepsToEachUnitsLimitsWithItsMessages() {
        select.findViewById(R.id.radio_customSize).performClick();
        select.findViewById(R.id.rel3).performClick();
        // Custom size without entered dimensions blocks rel3.
        assertEquals("Please enter dimensions", ShadowToast.getTextOfLatestToast());
        // This click opens the width, height and unit entry fields.
        select.findViewById(R.id.spin_country).performClick();
        EditText width = select.findViewById(R.id.editText_width);
        EditText height = select.findViewById(R.id.editText_height);
        Spinner unit = select.findViewById(R.id.spinner);

        // The default unit at spinner index 0 is mm, limited to 60 wide and 100 high.
        assertEquals("Width shouldn't be greater than 60 and \n Height shouldn't be greater than 100", label(R.id.check_text));
        width.setText("61");
        assertEquals("Width can't be greater than 60", ShadowToast.getTextOfLatestToast());
        // A width over the limit is cleared from the field, not kept.
        assertEquals("", width.getText().toString());
        height.setText("101");
        assertEquals("Height can't be greater than 100", ShadowToast.getTextOfLatestToast());
        height.setText("0");
        // Zero is rejected: each dimension must be at least 1.
        assertEquals("Please enter height greater than or equal to 1", ShadowToast.getTextOfLatestToast());
        select.findViewById(R.id.ok).performClick();
        // OK with the fields still invalid or empty shows a generic prompt.
        assertEquals("Please enter all details", ShadowToast.getTextOfLatestToast());

        // Each entry holds the unit, a width to type, the width limit, a height to type and the
        // height limit; each typed value is one over its limit, e.g. cm 7 against 6 and 11 against
        // 10.
        String[] limits = {"cm 7 6 11 10", "inch 3 2 5 4", "pixel 231 230 231 230"};
        for (int i = 0; i < limits.length; i++) {
            String[] l = limits[i].split(" ");
            // Spinner indexes 1 to 3 are cm, inch and pixel, after mm at index 0.
            unit.setSelection(i + 1);
            Screens.idle(100);
            // Changing the unit must rewrite the limits text right away, before any value is
            // typed.
            assertEquals("Width shouldn't be greater than " + l[2] + " and \n Height shouldn't be greater than " + l[4], label(R.id.check_text));
            width.setText(l[1]);
            assertEquals("Width can't be greater than " + l[2], ShadowToast.getTextOfLatestToast());
            height.setText(l[3]);
            assertEquals("Height can't be greater than " + l[4], ShadowToast.getTextOfLatestToast());
        }

        // Back to mm so that 35 x 45 is within the limits.
        unit.setSelection(0);
        Screens.idle(100);
        width.setText("35");
        height.setText("45");
        select.findViewById(R.id.ok).performClick();
        // The label prints the entered values as floats with the unit.
        assertEquals("35.0 * 45.0 mm", label(R.id.select_country));
        assertEquals(View.INVISIBLE, select.findViewById(R.id.rel_customDimen).getVisibility());
        // 35 mm gives about 132.28 px and 45 mm about 170.08 px.
        assertEquals(35 * 3.7795277f, select.widthPx, 0.01f);
        assertEquals(45 * 3.7795277f, select.heightPx, 0.01f);
        select.findViewById(R.id.rel3).performClick();
        assertEquals(View.VISIBLE, select.findViewById(R.id.rel_CG).getVisibility());
    }

    @Test
    public void cameraPhotoFromCameraPlusIsCroppedToTheChosenSize() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Stamp sets 20 x 25 mm, so the crop checked at the end has a width-to-height ratio of
        // 0.8.
        select.findViewById(R.id.radio_stamp).performClick();
        select.findViewById(R.id.rel3).performClick();
        select.findViewById(R.id.camera).performClick();
        // The camera button starts CameraPlus for a result instead of capturing itself.
        ShadowActivity.IntentForResult camera = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(CameraPlus.class.getName(), camera.intent.getComponent().getClassName());

        // CameraPlus runs for real, with the permission granted and a camera app that writes a JPEG.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ComponentName cameraApp = new ComponentName("com.example.camera", "com.example.camera.Capture");
        IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(cameraApp);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(cameraApp, capturing);
        // CameraPlus gets the same intent SelectCountry sent, so it sees the same extras.
        CameraPlus cameraPlus = Screens.open(CameraPlus.class, camera.intent);
        ShadowActivity.IntentForResult capture = shadowOf(cameraPlus).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The test plays the camera app: it writes a JPEG at the file path CameraPlus reads after
        // the capture returns.
        File shot = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "camera_capture.jpg");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            decode(samplePhoto()).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The capture result carries an empty intent; CameraPlus has to read the image from the
        // file written above.
        shadowOf(cameraPlus).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        assertEquals(Activity.RESULT_OK, shadowOf(cameraPlus).getResultCode());
        // The "image_uri" extra holds a folder path, not a content Uri.
        String folder = shadowOf(cameraPlus).getResultIntent().getStringExtra("image_uri");
        assertEquals(160, decode(new File(folder, "temp_img_camera.png")).getWidth());

        // CameraPlus's own result is fed back to SelectCountry, which then starts the crop flow.
        shadowOf(select).receiveResult(camera.intent, Activity.RESULT_OK, shadowOf(cameraPlus).getResultIntent());
        Intent steps = crop(select);
        assertEquals(StepCountActivity.class.getName(), steps.getComponent().getClassName());
        // Pixel sizes are truncated to int: 20 mm gives 75.59 px and becomes 75, and 25 mm gives
        // 94.49 px and becomes 94.
        assertEquals(75, steps.getIntExtra("width", 0));
        assertEquals(94, steps.getIntExtra("editText_height", 0));
        Bitmap cropped = decode(new File(steps.getStringExtra("image_uri"), "temp_img.png"));
        // 20 / 25 gives 0.8, the stamp's width-to-height ratio.
        assertEquals(20 / 25f, cropped.getWidth() / (float) cropped.getHeight(), 0.01f);
    }

    // ---- helpers ----

    void pickCountry(String name) {
        Screens.idle(100);
        // getStates returns the names in the list's order; a misspelled name gives -1, and row()
        // then fails.
        int position = Arrays.asList(SelectCountry.getStates(select)).indexOf(name);
        row(select.findViewById(R.id.recyclerview), position).performClick();
    }

    String label(int id) {
        // Reads a TextView's current text by id.
        return ((TextView) select.findViewById(id)).getText().toString();
    }
}
