/*
 * Covers the erase step, the fragment tagged erase that is present right after the wizard opens
 * from the passport entry. Manual erase starts Eraser for a result with request code 10. The edit
 * made there is handed back through receiveResult, after which the step shows it and the wizard
 * title becomes Suit. Auto cut is counted in the Passport preferences and opens Eraser after a
 * long wait; the first two uses run, and the third shows a dialog whose positive button starts the
 * subscription screen with request code 50. Frames are paused before each test so only explicit
 * idling runs them.
 */
package com.dalladex.passportphotomaker.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dalladex.passportphotomaker.R;
import com.dalladex.passportphotomaker.Screens;
import com.dalladex.passportphotomaker.activities.Eraser;
import com.dalladex.passportphotomaker.activities.StepCountActivity;
import com.dalladex.passportphotomaker.activities.SubscriptionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.dalladex.passportphotomaker.activities.EraserTest.stroke;
import static com.dalladex.passportphotomaker.activities.EraserTest.tap;
import static com.dalladex.passportphotomaker.activities.StepCountActivityTest.decode;
import static com.dalladex.passportphotomaker.activities.StepCountActivityTest.openSteps;
import static com.dalladex.passportphotomaker.activities.StepCountActivityTest.photoDir;
import static com.dalladex.passportphotomaker.activities.StepCountActivityTest.title;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EraseFragmentTest {

    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void manualEraseOpensEraserAndItsEditComesBackToTheEraseStep() throws Exception {
        StepCountActivity steps = openSteps("passport");
        EraseFragment erase = (EraseFragment) steps.getSupportFragmentManager().findFragmentByTag("erase");
        steps.findViewById(R.id.manual_erase).performClick();
        ShadowActivity.IntentForResult request = shadowOf(steps).getNextStartedActivityForResult();
        // The step's result handling must use request code 10, and suitSelected is sent as 0 at
        // this point.
        assertEquals(10, request.requestCode);
        assertEquals(Eraser.class.getName(), request.intent.getComponent().getClassName());
        assertEquals("manualErase", request.intent.getStringExtra("from"));
        assertEquals(photoDir().getAbsolutePath(), request.intent.getStringExtra("image_Uri_Erase"));
        assertEquals(0, request.intent.getIntExtra("suitSelected", -1));

        Eraser eraser = Screens.open(Eraser.class, request.intent);
        Screens.idle(300);
        tap(eraser.findViewById(R.id.bottomify_nav), 1);
        stroke(eraser, 100, 140, 120, 140);
        tap(eraser.findViewById(R.id.bottomify_nav1), 2);
        Screens.idle(1100);
        // Eraser's own result code and intent are fed back as a device would deliver them, so the
        // step's result handling runs on the real edit.
        shadowOf(steps).receiveResult(request.intent, shadowOf(eraser).getResultCode(), shadowOf(eraser).getResultIntent());
        // The extra idle lets the step load the returned bitmap and advance the wizard.
        Screens.idle(400);

        // The erase step shows the edit (228 x 285 in Eraser), then the wizard moves on.
        Bitmap shown = ((BitmapDrawable) erase.imageView.getDrawable()).getBitmap();
        assertEquals(0, shown.getPixel(shown.getWidth() * 110 / 228, shown.getHeight() * 140 / 285) >>> 24);
        // Alpha is the top byte: the scaled stroke midpoint must read 0 and the corner (2,2) must
        // read 255.
        assertEquals(255, shown.getPixel(2, 2) >>> 24);
        assertEquals("Suit", title(steps));
    }

    @Test
    public void autoCutIsFreeTwiceADayThenOffersTheSubscription() throws Exception {
        StepCountActivity steps = openSteps("passport");
        SharedPreferences counter = steps.getSharedPreferences("Passport", Context.MODE_PRIVATE);
        steps.findViewById(R.id.auto_cut_bg).performClick();
        // The count is stored and shown on count_autoCutText as soon as the button is clicked,
        // before the cut finishes.
        assertEquals(1, counter.getInt("auto_cut_count", 0));
        assertEquals("1", ((TextView) steps.findViewById(R.id.count_autoCutText)).getText().toString());
        // Six seconds of idle let the cut finish, write temp_img_crop.png and start Eraser from
        // the manualErase path.
        Screens.idle(6000);
        Intent eraser = shadowOf(steps).getNextStartedActivityForResult().intent;
        assertEquals(Eraser.class.getName(), eraser.getComponent().getClassName());
        assertEquals("manualErase", eraser.getStringExtra("from"));
        Bitmap cut = decode(new File(photoDir(), "temp_img_crop.png"));
        // The cut must clear the corner (3,3) to alpha 0 while (80,75) stays opaque.
        assertEquals(0, cut.getPixel(3, 3) >>> 24);
        assertEquals(255, cut.getPixel(80, 75) >>> 24);

        steps.findViewById(R.id.auto_cut_bg).performClick();
        // Reaching 2 stores auto_cut_limit as reached and shows the premium badge, yet this second
        // cut still runs.
        assertEquals(2, counter.getInt("auto_cut_count", 0));
        assertEquals("reached", counter.getString("auto_cut_limit", ""));
        assertEquals(View.VISIBLE, steps.findViewById(R.id.premium_autoCutBut).getVisibility());
        Screens.idle(6000);
        assertEquals(Eraser.class.getName(), shadowOf(steps).getNextStartedActivityForResult().intent.getComponent().getClassName());

        steps.findViewById(R.id.auto_cut_bg).performClick();
        // A third tap shows the offer dialog instead of cutting.
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle(100);
        ShadowActivity.IntentForResult subscribe = shadowOf(steps).getNextStartedActivityForResult();
        assertEquals(SubscriptionActivity.class.getName(), subscribe.intent.getComponent().getClassName());
        assertEquals("erase_stepCount", subscribe.intent.getStringExtra("activity"));
        // SubscriptionActivity must be started with activity set to erase_stepCount and request
        // code 50.
        assertEquals(50, subscribe.requestCode);
        // The refused third tap leaves the count at 2.
        assertEquals(2, counter.getInt("auto_cut_count", 0));

        steps.findViewById(R.id.premium_autoCutBut).performClick();
        // Tapping the premium badge gives this toast.
        assertEquals("Subscribe to get access to Auto Cut", ShadowToast.getTextOfLatestToast());
    }
}
