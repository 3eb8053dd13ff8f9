/*
 * Checks the suits screen on a photo set up with Imageselection's test helpers. Suit taps lay a
 * resized suit image over the photo, and the hairstyle strips show thumbnails and add stickers to
 * the photo layout. The save tab returns result code 1 with the photo files and a suit flag.
 * Bitmaps are compared pixel by pixel with sameAs against drawables loaded by name.
 */
package com.dalladex.passportphotomaker.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalladex.passportphotomaker.R;
import com.dalladex.passportphotomaker.Screens;
import com.dalladex.passportphotomaker.utils.StickerView1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import static com.dalladex.passportphotomaker.activities.ImageselectionTest.capturedPhotoDir;
import static com.dalladex.passportphotomaker.activities.ImageselectionTest.file;
import static com.dalladex.passportphotomaker.activities.ImageselectionTest.shown;
import static com.dalladex.passportphotomaker.activities.ImageselectionTest.tapNav;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SuitsActivityTest {

    /** Opens the suits screen as Imageselection's suits button does. */
    static SuitsActivity openSuits() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SuitsActivity.class).putExtra("image_uri", capturedPhotoDir());
        SuitsActivity suits = Screens.open(SuitsActivity.class, i);
        Screens.idle(100);
        return suits;
    }

    static Bitmap drawable(String name) {
        android.content.res.Resources r = RuntimeEnvironment.getApplication().getResources();
        return BitmapFactory.decodeResource(r, r.getIdentifier(name, "drawable", RuntimeEnvironment.getApplication().getPackageName()));
    }

    static Bitmap thumbnail(ImageView button) {
        // Expects the button to hold a BitmapDrawable; any other drawable type throws
        // ClassCastException.
        return ((BitmapDrawable) button.getDrawable()).getBitmap();
    }

    @Test
    public void aSuitTapLaysTheSuitOverThePhoto() throws Exception {
        SuitsActivity suits = openSuits();
        // Button index 3 must show the drawable numbered 3; the same index-to-name pairing is
        // checked for the women's suits.
        suits.menSuitButtons[3].performClick();
        // Fitted into 320 x (470 - 130 dp), as the photo is.
        assertTrue(shown(suits.suitImageView).sameAs(suits.resizeImageToNewSize(drawable("men_suit_3"), 320, 340)));

        suits.findViewById(R.id.text_womenSuits).performClick();
        assertEquals(View.VISIBLE, suits.findViewById(R.id.suits_scroll_girls).getVisibility());
        suits.womenSuitButtons[5].performClick();
        assertTrue(shown(suits.suitImageView).sameAs(suits.resizeImageToNewSize(drawable("women_suit_5"), 320, 340)));
        // suitChosen reads 1 after a women's suit is picked, just as after a men's suit.
        assertEquals(1, suits.suitChosen);
    }

    @Test
    public void hairstyleStripsShowHairstylesAndATapAddsThatHairstyleAsASticker() throws Exception {
        SuitsActivity suits = openSuits();
        // Tab 1 of the bottom nav shows the hairstyle strips.
        tapNav(suits, R.id.bottomify_nav, 1);
        assertEquals(View.VISIBLE, suits.findViewById(R.id.rel_hairstyles).getVisibility());
        // Thumbnails come from names without an underscore (men_hairstyle2), while the stickers
        // added later come from names with one (men_hairstyle_2).
        assertTrue(thumbnail(suits.menHairButtons[2]).sameAs(drawable("men_hairstyle2")));
        assertTrue(thumbnail(suits.womenHairButtons[2]).sameAs(drawable("women_hairstyle2")));
        // Indices 1 to 15 must each hold a drawable; index 0 is not checked.
        for (int i = 1; i <= 15; i++) {
            assertNotNull("men " + i, suits.menHairButtons[i].getDrawable());
            assertNotNull("women " + i, suits.womenHairButtons[i].getDrawable());
        }

        ViewGroup photo = suits.findViewById(R.id.set_image);
        // Counting children before the taps lets the two new stickers be found at the end, in tap
        // order.
        int before = photo.getChildCount();
        suits.menHairButtons[2].performClick();
        suits.womenHairButtons[4].performClick();

        assertEquals(before + 2, photo.getChildCount());
        assertTrue(stickerBitmap(photo.getChildAt(before)).sameAs(drawable("men_hairstyle_2")));
        assertTrue(stickerBitmap(photo.getChildAt(before + 1)).sameAs(drawable("women_hairstyle_4")));
    }

    static Bitmap stickerBitmap(View sticker) {
        // StickerView1 keeps its image in a field named bitmap, read here through
        // ReflectionHelpers.
        return ReflectionHelpers.getField((StickerView1) sticker, "bitmap");
    }

    @Test
    public void saveReturnsThePhotoAndTheSuitLayer() throws Exception {
        SuitsActivity suits = openSuits();
        suits.menSuitButtons[1].performClick();
        // Tab 2 saves; 900 ms covers writing the files and finishing.
        tapNav(suits, R.id.bottomify_nav, 2);
        Screens.idle(900);

        assertEquals(1, shadowOf(suits).getResultCode());
        Intent result = shadowOf(suits).getResultIntent();
        assertEquals(1, result.getIntExtra("SuitSelected", 0));
        Bitmap photo = file(result.getStringExtra("uri"), "temp_img.png");
        // The saved photo is 272 x 340, and that height matches the 340 used for the suit fit.
        assertEquals(272, photo.getWidth());
        assertEquals(340, photo.getHeight());
        // uri1 names the directory of the separate suit layer file temp_img1.png.
        assertTrue(file(result.getStringExtra("uri1"), "temp_img1.png").getWidth() > 0);
        assertTrue(suits.isFinishing());
    }

    @Test
    public void saveWithoutASuitReturnsOnlyThePhoto() throws Exception {
        SuitsActivity suits = openSuits();
        tapNav(suits, R.id.bottomify_nav, 2);
        Screens.idle(900);

        Intent result = shadowOf(suits).getResultIntent();
        // The default of -1 makes a missing extra fail; 0 means no suit was chosen, and then no
        // uri1 layer comes back.
        assertEquals(0, result.getIntExtra("SuitSelected", -1));
        assertFalse(result.hasExtra("uri1"));
    }
}
