/*
 * Checks the copies step of the wizard, reached from the passport entry by three next steps and
 * found by its copies tag. The first test walks all six sheet choices, from A4 down to the two
 * custom screens. Each choice must start its own screen with the photo folder as SingleImage, and
 * temp_img.png must be written at twice the chosen size. The second test checks the usage limit:
 * each tap toggles the sizes panel, three are free, and the fourth is refused with a toast. Once
 * the subscription flag is set, taps toggle the panel again.
 */
package com.dalladex.passportphotomaker.fragments;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dalladex.passportphotomaker.R;
import com.dalladex.passportphotomaker.Screens;
import com.dalladex.passportphotomaker.activities.CustomCopies;
import com.dalladex.passportphotomaker.activities.Custom_Size_Copies;
import com.dalladex.passportphotomaker.activities.Eight_Images;
import com.dalladex.passportphotomaker.activities.FourImage;
import com.dalladex.passportphotomaker.activities.StepCountActivity;
import com.dalladex.passportphotomaker.activities.Twenty_Images;
import com.dalladex.passportphotomaker.activities.TwoImages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.dalladex.passportphotomaker.activities.EraserTest.tap;
import static com.dalladex.passportphotomaker.activities.StepCountActivityTest.decode;
import static com.dalladex.passportphotomaker.activities.StepCountActivityTest.next;
import static com.dalladex.passportphotomaker.activities.StepCountActivityTest.openSteps;
import static com.dalladex.passportphotomaker.activities.StepCountActivityTest.photoDir;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CopiesFragmentTest {

    StepCountActivity steps;
    CopiesFragment copies;

    @Before
    public void openCopiesStep() throws Exception {
        ShadowChoreographer.setPaused(true);
        steps = openSteps("passport");
        next(steps);
        next(steps);
        next(steps);
        // The fragment is looked up by its tag, so the tag must stay copies.
        copies = (CopiesFragment) steps.getSupportFragmentManager().findFragmentByTag("copies");
    }

    @Test
    public void sheetChoicesOpenTheirCopyScreensWithTheDoubledPhoto() throws Exception {
        tap(copies.getView().findViewById(R.id.bottomify_nav), 0);
        assertEquals(View.VISIBLE, copies.copiesLayout.getVisibility());
        int[] choices = {R.id.text_A4, R.id.text_A5, R.id.text_A6, R.id.text_A7, R.id.text_custom, R.id.text_customsize_copies};
        Class<?>[] screens = {Twenty_Images.class, Eight_Images.class, FourImage.class, TwoImages.class, CustomCopies.class, Custom_Size_Copies.class};
        // The two arrays pair by index, so each choice id must stay in line with the screen it
        // opens.
        for (int i = 0; i < choices.length; i++) {
            copies.getView().findViewById(choices[i]).performClick();
            Intent sheet = Screens.started(steps);
            assertEquals(screens[i].getName(), sheet.getComponent().getClassName());
            // Every sheet gets the same folder path under SingleImage, not a file path.
            assertEquals(photoDir().getAbsolutePath(), sheet.getStringExtra("SingleImage"));
        }
        // The photo for the sheets is twice the chosen size, 132 x 170 px.
        assertEquals(264, decode(new File(photoDir(), "temp_img.png")).getWidth());
        assertEquals(340, decode(new File(photoDir(), "temp_img.png")).getHeight());
    }

    @Test
    public void sizesPanelNeedsASubscriptionAfterThreeUses() {
        View nav = copies.getView().findViewById(R.id.bottomify_nav);
        tap(nav, 0);
        tap(nav, 0);
        tap(nav, 0);
        // The taps toggle open, shut and open, so after three free uses the panel shows.
        assertEquals(View.VISIBLE, copies.copiesLayout.getVisibility());
        tap(nav, 0);
        assertEquals("Please subscribe to any plan to create copies.", ShadowToast.getTextOfLatestToast());
        // The refused tap leaves the panel as it was.
        assertEquals(View.VISIBLE, copies.copiesLayout.getVisibility());
        // The refused tap is still counted, so count_copiesPassport reads 4.
        assertEquals(4, steps.getSharedPreferences("Passport", Context.MODE_PRIVATE).getInt("count_copiesPassport", 0));

        // commit() writes at once, so the very next tap sees the subscription.
        steps.getSharedPreferences("Passport_subscribePref", 0).edit().putBoolean("subscribePassport", true).commit();
        tap(nav, 0);
        // With the flag set, the tap is not refused and it toggles the visible panel shut.
        assertEquals(View.INVISIBLE, copies.copiesLayout.getVisibility());
    }
}
