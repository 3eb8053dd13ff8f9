package com.dalladex.passportphotomaker.CustomPassport;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EraserViewTest {
    private static final int OFFSET = 40;

    /**
     * CutBgSuitCopy's eraser, laid out at the mask's size: a stroke erases under the brush (drawn
     * OFFSET above the finger), undo restores the stroke, redo erases it again, and repair paints
     * the original photo back.
     */
    @Test
    public void aStrokeErasesUndoRestoresRedoReErasesRepairPaintsTheOriginal() {
        EraserClassDirect eraser = eraser(filled(Color.RED), filled(Color.BLUE));
        eraser.setMode(0);
        eraser.UpdateCategoryBrush(true, false);
        stroke(eraser, 20, 50, 80, 50);
        assertEquals(0, alpha(eraser, 50, 50));
        assertEquals(Color.RED, eraser.getBitmap().getPixel(50, 10));   // 40 px from the stroke, brush radius 19

        eraser.undo();
        assertEquals(Color.RED, eraser.getBitmap().getPixel(50, 50));
        eraser.redo();
        assertEquals(0, alpha(eraser, 50, 50));

        eraser.setMode(1);
        stroke(eraser, 20, 50, 80, 50);
        assertEquals(Color.BLUE, eraser.getBitmap().getPixel(50, 50));
        eraser.undo();
        assertEquals(0, alpha(eraser, 50, 50));
    }

    /**
     * The auto brush (mode 2) erases only the pixels under it whose colour is like the first one
     * touched, and with zoom on (or no brush chosen) touches erase nothing.
     */
    @Test
    public void autoBrushErasesOnlyTheTouchedColourAndZoomErasesNothing() {
        Bitmap mask = filled(Color.RED);
        for (int y = 0; y < 100; y++) for (int x = 50; x < 100; x++) mask.setPixel(x, y, Color.GREEN);
        EraserClassDirect eraser = eraser(mask, mask);
        eraser.setMode(2);
        stroke(eraser, 40, 50, 60, 50);                                 // no brush chosen yet
        assertEquals(Color.RED, eraser.getBitmap().getPixel(45, 50));

        eraser.UpdateCategoryBrush(false, true);
        stroke(eraser, 40, 50, 60, 50);
        assertEquals(0, alpha(eraser, 45, 50));
        assertEquals(Color.GREEN, eraser.getBitmap().getPixel(55, 50));
        assertEquals(1, eraser.UndoArray.size());

        eraser.zoomState = true;
        stroke(eraser, 40, 20, 60, 20);
        assertEquals(Color.RED, eraser.getBitmap().getPixel(45, 20));
        assertEquals(1, eraser.UndoArray.size());
    }

    private static EraserClassDirect eraser(Bitmap mask, Bitmap original) {
        EraserClassDirect eraser = new EraserClassDirect(RuntimeEnvironment.getApplication(), mask, original);
        eraser.OffsetDistance(OFFSET);
        eraser.layout(0, 0, mask.getWidth(), mask.getHeight());
        return eraser;
    }

    private static Bitmap filled(int colour) {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        return bitmap;
    }

    private static int alpha(EraserView eraser, int x, int y) {
        return eraser.getBitmap().getPixel(x, y) >>> 24;
    }

    /** One finger from (x0,y0) to (x1,y1) in brush positions, i.e. touching OFFSET lower. */
    private static void stroke(EraserView view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        touch(view, t, MotionEvent.ACTION_DOWN, x0, y0 + OFFSET);
        for (int i = 1; i <= 4; i++) {
            touch(view, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + OFFSET + (y1 - y0) * i / 4);
        }
        touch(view, t + 50, MotionEvent.ACTION_UP, x1, y1 + OFFSET);
    }

    private static void touch(EraserView view, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }
}
