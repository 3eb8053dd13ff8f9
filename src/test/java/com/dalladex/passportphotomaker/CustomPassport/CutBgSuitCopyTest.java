/*
 * Tests the subscriber's editing screen, which cuts the person out of the filtered photo and adds
 * a background colour, a border, suits, eraser edits, a gallery save and A4 copies. A @Before hook
 * sets the subscription flag for every test. open starts the screen on the filteredPhoto folder
 * and runs the looper until eraserView exists, which the tests treat as the cut-out being ready.
 * stroke and dragBy feed raw touch sequences to a view, and drag, from FilterAdjustTest, moves
 * seek bars. The tests that read eraserView, screenshots or saved files depend on open having
 * waited.
 */
package com.dalladex.passportphotomaker.CustomPassport;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.dalladex.passportphotomaker.R;
import com.dalladex.passportphotomaker.Screens;
import com.dalladex.passportphotomaker.activities.MainUiScreen;
import com.dalladex.passportphotomaker.activities.ShareImage;
import com.dalladex.passportphotomaker.activities.Twenty_Images;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import static com.dalladex.passportphotomaker.CustomPassport.FilterAdjustTest.drag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutBgSuitCopyTest {

    /** A subscriber's screen: the test sets the subscription flag. */
    @Before
    public void subscribe() {
        // commit is synchronous, so the flag is stored before any screen is opened.
        RuntimeEnvironment.getApplication().getSharedPreferences("Passport_subscribePref", 0).edit()
                .putBoolean("subscribePassport", true).commit();
    }

    /** The screen as FilterAdjust opens it for a subscriber, cut out. */
    static CutBgSuitCopy open() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // filteredPhoto also sets MainUiScreen's 35 x 45 mm custom size, which gives the save and
        // copies tests their 264 x 340 bound.
        File dir = CustomPassportOutPutTest.filteredPhoto();
        CutBgSuitCopy screen = Screens.open(CutBgSuitCopy.class, new Intent(app, CutBgSuitCopy.class)
                .putExtra("imagePath", dir.getAbsolutePath())
                .putExtra("Pixels1", 35 / 25.4f * 300).putExtra("Pixels2", 45 / 25.4f * 300));
        // The loop waits at most 100 rounds of 100 ms. If the cut-out never finishes, eraserView
        // stays null and the test fails on its first use.
        for (int i = 0; i < 100 && screen.eraserView == null; i++) {
            Screens.idle(100);
        }
        return screen;
    }

    /** One finger stroke from (x0, y0) to (x1, y1) on the view. */
    static void stroke(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        // All four events share the down time t, their event times step by 10 ms, and their
        // coordinates are in the view's own frame.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // A move to the midpoint gives the stroke an intermediate point between its two ends.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** One finger moving the view by (dx, dy); the finger stays on the same spot of the moving view. */
    static void dragBy(View view, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        // The finger goes down at (100, 300) in view coordinates. The move by (dx, dy) should
        // translate the view by the same amount.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100 + dx, 300 + dy, 0));
        // The up is back at (100, 300): once the view has moved by (dx, dy), that point of the
        // view sits under the finger's screen position.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 300, 0));
    }

    @Test
    public void cutsTheBackgroundAwayFromThePerson() throws Exception {
        CutBgSuitCopy screen = open();

        Bitmap cut = screen.eraserView.getBitmap();
        // (5, 5) lies in the background corner and is cut to alpha 0. The bottom middle and the
        // point a third of the way down the middle are the person and stay opaque.
        assertEquals(0, Color.alpha(cut.getPixel(5, 5)));
        assertEquals(255, Color.alpha(cut.getPixel(cut.getWidth() / 2, cut.getHeight() - 5)));
        assertEquals(255, Color.alpha(cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 3)));
    }

    @Test
    public void aBackgroundColourFillsBehindThePerson() throws Exception {
        CutBgSuitCopy screen = open();
        screen.findViewById(R.id.background).performClick();
        assertEquals(View.VISIBLE, screen.bgColorScroll.getVisibility());

        // Child 3 gives #d50000. The screenshot's corner shows it where the background was cut
        // away.
        screen.bgColorContainer.getChildAt(3).performClick();
        Bitmap shot = screen.getScreenShot();
        assertEquals(Color.parseColor("#d50000"), shot.getPixel(5, 5));
        // The person a third of the way down is still opaque over the new colour.
        assertEquals(255, Color.alpha(shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 3)));
    }

    @Test
    public void theBorderTakesItsColourAndWidth() throws Exception {
        CutBgSuitCopy screen = open();
        screen.findViewById(R.id.border_button).performClick();
        assertEquals(View.VISIBLE, screen.borderColorScroll.getVisibility());
        // The border width starts at 15.
        assertEquals(15, screen.borderSeekBar.getProgress());

        // Child 4 gives black.
        screen.borderColorContainer.getChildAt(4).performClick();
        drag(screen.borderSeekBar, 30);
        Bitmap shot = screen.getScreenShot();
        assertEquals(30, screen.strokeWidth);
        // With width 30, x = 28 at mid-height lies inside the border and is black, while x = 40
        // lies past it.
        assertEquals(Color.BLACK, shot.getPixel(28, shot.getHeight() / 2));
        assertTrue(shot.getPixel(40, shot.getHeight() / 2) != Color.BLACK);
    }

    @Test
    public void suitsAreChosenFromTheMenAndWomenStripsAndDragged() throws Exception {
        CutBgSuitCopy screen = open();
        screen.findViewById(R.id.suits).performClick();
        assertEquals(View.VISIBLE, screen.suitsLayout.getVisibility());
        assertEquals(32, screen.menSuitsContainer.getChildCount());
        assertEquals(41, screen.womenSuitsContainer.getChildCount());

        screen.menSuitsContainer.getChildAt(1).performClick();
        Bitmap suit = ((BitmapDrawable) screen.suitImage.getDrawable()).getBitmap();
        // The chosen suit is no larger than the original photo on either side.
        assertTrue(suit.getWidth() <= screen.originalBitmap.getWidth() && suit.getHeight() <= screen.originalBitmap.getHeight());
        // The eraser option appears once a suit is on.
        assertEquals(View.VISIBLE, screen.eraserOptionButton.getVisibility());
        dragBy(screen.suitImage, 40, -20);
        // The drag moves the suit through its translation, within 1 px.
        assertEquals(40, screen.suitImage.getTranslationX(), 1);
        assertEquals(-20, screen.suitImage.getTranslationY(), 1);

        screen.womenSuitsText.performClick();
        assertEquals(View.VISIBLE, screen.womenSuitsScroll.getVisibility());
        assertEquals(View.INVISIBLE, screen.menSuitsScroll.getVisibility());
        screen.womenSuitsContainer.getChildAt(2).performClick();
        // Choosing child 2 of the women's strip replaces the bitmap object.
        assertTrue(((BitmapDrawable) screen.suitImage.getDrawable()).getBitmap() != suit);

        screen.womenSuitsContainer.getChildAt(0).performClick();
        Bitmap none = ((BitmapDrawable) screen.suitImage.getDrawable()).getBitmap();
        // Child 0 is the blank entry: it is transparent near the bottom where a suit would sit,
        // and the eraser option hides again.
        assertEquals(0, Color.alpha(none.getPixel(none.getWidth() / 2, none.getHeight() - 5)));
        assertEquals(View.INVISIBLE, screen.eraserOptionButton.getVisibility());
    }

    @Test
    public void theEraserPanelErasesRepairsUndoesAndResets() throws Exception {
        CutBgSuitCopy screen = open();
        // A suit is chosen first because the eraser option only shows with a suit on.
        screen.menSuitsContainer.getChildAt(1).performClick();
        screen.eraserOptionButton.performClick();
        assertEquals(View.VISIBLE, screen.eraserOptionsLayout.getVisibility());

        // Erase across the face with the brush 50 px above the finger.
        screen.findViewById(R.id.eraser).performClick();
        // With brush 12 and offset 0, a stroke 50 px below y still clears y, so at this setting
        // the brush lands 50 px above the finger.
        drag(screen.brushSeekBar, 12);
        drag(screen.offsetSeekBar, 0);
        int x = screen.eraserView.getWidth() / 2, y = screen.eraserView.getHeight() / 3;
        stroke(screen.eraserView, x - 20, y + 50, x + 20, y + 50);
        assertEquals(0, Color.alpha(screen.eraserView.getBitmap().getPixel(x, y)));
        // y + 25, between the brush line and the finger's path, stays opaque, so only the brush
        // line was erased.
        assertEquals(255, Color.alpha(screen.eraserView.getBitmap().getPixel(x, y + 25)));

        screen.findViewById(R.id.undo).performClick();
        // Undo makes the erased face pixel opaque again.
        assertEquals(255, Color.alpha(screen.eraserView.getBitmap().getPixel(x, y)));

        // Repair paints the photo back over the cut-away background.
        screen.findViewById(R.id.repair).performClick();
        // The finger runs at y = 55 from x = 5 to 25, so the repair lands at y = 5, 50 px higher.
        // That restores (15, 5), which the cut-out had cleared.
        stroke(screen.eraserView, 5, 55, 25, 55);
        assertEquals(255, Color.alpha(screen.eraserView.getBitmap().getPixel(15, 5)));

        screen.findViewById(R.id.reset).performClick();
        // Reset asks first. After the positive answer, (15, 5) is transparent again and zoomState
        // is true.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle(100);
        assertEquals(0, Color.alpha(screen.eraserView.getBitmap().getPixel(15, 5)));
        assertTrue(screen.eraserView.zoomState);

        screen.findViewById(R.id.zoom).performClick();
        // Tapping zoom after the reset leaves zoomState true.
        assertTrue(screen.eraserView.zoomState);
    }

    @Test
    public void saveWritesTwiceTheCustomSizeToTheGalleryThenShares() throws Exception {
        CutBgSuitCopy screen = open();

        screen.findViewById(R.id.save_it).performClick();
        Screens.idle(300);

        Intent share = Screens.started(screen);
        assertEquals(ShareImage.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getStringExtra("imageToShare-uri").startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
        Bitmap photo = CustomPassportOutPutTest.galleryImage(screen, share.getStringExtra("imageToShare-uri"));
        assertTrue(photo.getWidth() == 264 || photo.getHeight() == 340);
        // Same bound as CustomPassportOutPutTest: twice 132.3 x 170.1 px, truncated to 264 x 340.
        assertTrue(photo.getWidth() <= 264 && photo.getHeight() <= 340);
    }

    @Test
    public void theA4CopiesOpenTwentyImagesWithThePhotoAtTwiceTheCustomSize() throws Exception {
        CutBgSuitCopy screen = open();
        // The looper gets 2000 ms of extra time before the copies tab is used.
        Screens.idle(2000);
        screen.findViewById(R.id.copies_button).performClick();
        assertEquals(View.VISIBLE, screen.copiesLayout.getVisibility());
        // Only the A4 choice is offered; the A7 text is gone.
        assertEquals(View.GONE, screen.a7CopiesText.getVisibility());

        screen.a4CopiesText.performClick();
        Intent copies = Screens.started(screen);
        File dir = screen.getDir("PassportPhotoMaker", Context.MODE_PRIVATE);
        assertEquals(Twenty_Images.class.getName(), copies.getComponent().getClassName());
        // Twenty_Images receives the folder, and the photo is written there as temp_img.png at
        // twice the custom size.
        assertEquals(dir.getAbsolutePath(), copies.getStringExtra("SingleImage"));
        Bitmap photo = CustomViewDisplayTest.decode(new File(dir, "temp_img.png"));
        assertTrue(photo.getWidth() == 264 || photo.getHeight() == 340);
        assertTrue(photo.getWidth() <= 264 && photo.getHeight() <= 340);
    }

    @Test
    public void aMissingOrUnreadablePhotoClosesTheScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // An empty folder under the cache: there is no photo to load, so the screen must finish.
        File dir = new File(app.getCacheDir(), "nothing");
        dir.mkdirs();
        Intent intent = new Intent(app, CutBgSuitCopy.class).putExtra("imagePath", dir.getAbsolutePath());
        assertTrue(Screens.open(CutBgSuitCopy.class, intent).isFinishing());

        // Then a non-image file with the expected name is written, so decoding fails and the
        // screen must also finish.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "temp_img_new.png"))) {
            out.write("not an image".getBytes());
        }
        assertTrue(Screens.open(CutBgSuitCopy.class, intent).isFinishing());
    }

    @Test
    public void theTabsWorkBeforeTheCutOutIsReady() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, CutBgSuitCopy.class)
                .putExtra("imagePath", CustomPassportOutPutTest.filteredPhoto().getAbsolutePath());
        // Not yet laid out, so the cut-out has not started.
        CutBgSuitCopy screen = Robolectric.buildActivity(CutBgSuitCopy.class, intent).create().start().resume().get();
        Screens.idle(2000);
        // Each tab and the suit picks must work while eraserView is still null.
        screen.findViewById(R.id.border_button).performClick();
        screen.findViewById(R.id.background).performClick();
        screen.findViewById(R.id.copies_button).performClick();
        assertEquals(View.VISIBLE, screen.copiesLayout.getVisibility());
        screen.findViewById(R.id.suits).performClick();
        screen.menSuitsContainer.getChildAt(1).performClick();
        screen.menSuitsContainer.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, screen.suitsLayout.getVisibility());
        // The null eraserView shows the cut-out never ran during the test.
        assertEquals(null, screen.eraserView);
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        CutBgSuitCopy screen = open();
        // onBackPressed is called directly. The message is compared with the string resource
        // rather than a literal.
        screen.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.DoYouWantToGoBack), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle(100);
        assertTrue(screen.isFinishing());
    }
}
