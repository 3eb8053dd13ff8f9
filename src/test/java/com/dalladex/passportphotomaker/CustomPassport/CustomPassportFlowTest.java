/*
 * Walks one photo through the whole custom-passport chain: a gallery pick on CustomViewDisplay,
 * the crop on AdjustPhoto, a filter and done on FilterAdjust, then CustomPassportOutPut, or
 * CutBgSuitCopy when the subscription flag is set. Each step follows the intent the previous
 * screen started, so the screens run in order on the shared PassportPhotoMaker folder and on the
 * static custom size that customSize sets. The public helpers are reused elsewhere.
 * assertSavedAndShared reads the saved gallery image back and checks the ShareImage hand-off.
 */
package com.dalladex.passportphotomaker.CustomPassport;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.dalladex.passportphotomaker.R;
import com.dalladex.passportphotomaker.Screens;
import com.dalladex.passportphotomaker.activities.ShareImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A photo from the custom-size screen to a saved custom passport, in one run. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomPassportFlowTest {

    /** CustomViewDisplay (gallery) → AdjustPhoto → FilterAdjust (done): the screen FilterAdjust opens. */
    static Activity throughTheFilters() throws Exception {
        return throughTheFilters(Screens.open(CustomViewDisplay.class, CustomViewDisplayTest.customSize()));
    }

    /** The same from a CustomViewDisplay opened by its caller. */
    public static Activity throughTheFilters(CustomViewDisplay custom) throws Exception {
        // The pick waits until the face check has answered with a toast, so AdjustPhoto has
        // already been started when the next line reads it.
        CustomViewDisplayTest.pickFromGallery(custom, CustomViewDisplayTest.photo(0));

        AdjustPhoto adjust = (AdjustPhoto) Screens.follow(Screens.started(custom));
        AdjustPhotoTest.awaitFace(adjust);
        adjust.findViewById(R.id.done_crop).performClick();
        Screens.idle(300);

        // FilterAdjust gets 800 ms of looper time before its buttons are used.
        Activity filters = Screens.follow(Screens.started(adjust));
        Screens.idle(800);
        // Opens the filter strip. The ninth tile, index 8, is then clicked; the later assertions
        // do not depend on which filter it is.
        filters.findViewById(R.id.filter).performClick();
        ((FilterAdjust) filters).effectImageViews[8].performClick();
        filters.findViewById(R.id.done).performClick();
        Screens.idle(300);
        // The screen returned depends on the subscription flag, so callers check its type
        // themselves.
        return Screens.follow(Screens.started(filters));
    }

    public static void assertSavedAndShared(Activity screen) throws Exception {
        Intent share = Screens.started(screen);
        assertEquals(ShareImage.class.getName(), share.getComponent().getClassName());
        Bitmap photo = CustomPassportOutPutTest.galleryImage(screen, share.getStringExtra("imageToShare-uri"));
        // 35 x 45 mm at twice 96 dpi: fitted inside 264 x 340 px.
        assertTrue(photo.getWidth() == 264 || photo.getHeight() == 340);
        assertTrue(photo.getWidth() <= 264 && photo.getHeight() <= 340);
        // The looser 0.03 tolerance allows for each side being rounded to whole pixels.
        assertEquals(35 / 45f, photo.getWidth() / (float) photo.getHeight(), 0.03f);
        assertTrue(Screens.follow(share) instanceof ShareImage);
    }

    @Test
    public void aPhotoBecomesASavedCustomPassport() throws Exception {
        Activity output = throughTheFilters();
        assertTrue(output instanceof CustomPassportOutPut);
        Screens.idle(100);

        output.findViewById(R.id.save).performClick();
        Screens.idle(300);
        assertSavedAndShared(output);
    }

    @Test
    public void aSubscribersPhotoGoesThroughCutBgSuitCopy() throws Exception {
        // commit writes synchronously, so the flag is stored before FilterAdjust decides where
        // done leads.
        RuntimeEnvironment.getApplication().getSharedPreferences("Passport_subscribePref", 0).edit()
                .putBoolean("subscribePassport", true).commit();
        Activity cut = throughTheFilters();
        backgroundSuitAndSave(cut);
        assertSavedAndShared(cut);
    }

    /** CutBgSuitCopy, once its cut-out is ready: a background colour, a suit, then save. */
    public static void backgroundSuitAndSave(Activity cut) {
        assertTrue(cut instanceof CutBgSuitCopy);
        // eraserView stays null until the cut-out is ready. The loop waits at most 100 rounds of
        // 100 ms.
        for (int i = 0; i < 100 && ((CutBgSuitCopy) cut).eraserView == null; i++) {
            Screens.idle(100);
        }
        // The second child of the colour strip and of the men's suit strip is picked. The save
        // assertions only need some edit applied.
        cut.findViewById(R.id.background).performClick();
        ((CutBgSuitCopy) cut).bgColorContainer.getChildAt(1).performClick();
        cut.findViewById(R.id.suits).performClick();
        ((CutBgSuitCopy) cut).menSuitsContainer.getChildAt(1).performClick();

        cut.findViewById(R.id.save_it).performClick();
        // The looper gets 300 ms for the gallery write and the ShareImage start.
        Screens.idle(300);
    }
}
