/*
 * Checks the custom copies sheet, which lays a chosen number of copies of one photo on a chosen
 * paper size and saves the sheet. The copies field is checked as its text changes and again when
 * the paper changes: an out-of-range value shows a toast and is cleared, so each assertion reads
 * the latest toast and the field's text right after the edit. Paper positions used are 0 for A7, 1
 * for A6 and 2 for A5.
 */
package com.dalladex.passportphotomaker.activities;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.dalladex.passportphotomaker.R;
import com.dalladex.passportphotomaker.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomCopiesTest {

    @Test
    public void laysFiveCopiesOnA6AndSavesThePngSheet() throws Exception {
        CustomCopies sheet = Screens.open(CustomCopies.class, Sheets.singleImage(CustomCopies.class));
        ((Spinner) sheet.findViewById(R.id.spinner_paperSize)).setSelection(1);
        // The spinner reports a new selection through a posted message, so the looper runs before
        // the next step.
        Screens.idle(100);
        ((EditText) sheet.findViewById(R.id.editText_copies)).setText("5");
        sheet.findViewById(R.id.ok).performClick();
        Screens.idle(700);
        // The grid holds one item per copy asked for.
        assertEquals(5, ((GridView) sheet.findViewById(R.id.grid_view)).getCount());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.device_show_layout).getVisibility());

        Bitmap saved = Sheets.save(sheet, R.id.rel_png, "png");
        // A6 is 105x148 mm: 2 x (int) (105 x 96 / 25.4) = 2 x 396 = 792 and 2 x (int) (148 x 96 /
        // 25.4) = 2 x 559 = 1118.
        assertEquals(792, saved.getWidth());
        assertEquals(1118, saved.getHeight());
    }

    @Test
    public void copiesMustFitThePaper() throws Exception {
        CustomCopies sheet = Screens.open(CustomCopies.class, Sheets.singleImage(CustomCopies.class));
        Screens.idle(100);
        EditText copies = sheet.findViewById(R.id.editText_copies);
        Spinner paper = sheet.findViewById(R.id.spinner_paperSize);

        copies.setText("5"); // A7 holds 2 x 2
        assertEquals("Please select copies in between 1 to 4", ShadowToast.getTextOfLatestToast());
        assertEquals("", copies.getText().toString());
        // An 11-digit count overflows int yet still gets the range toast rather than an error.
        copies.setText("99999999999"); // past int
        assertEquals("Please select copies in between 1 to 4", ShadowToast.getTextOfLatestToast());
        copies.setText("0");
        assertEquals("Please enter atleast one copy", ShadowToast.getTextOfLatestToast());
        // Zero is cleared like an out-of-range count.
        assertEquals("", copies.getText().toString());
        sheet.findViewById(R.id.ok).performClick();
        // With the field empty, OK gives its own toast, which ends with a period.
        assertEquals("Please enter atleast one copy.", ShadowToast.getTextOfLatestToast());

        paper.setSelection(1);
        Screens.idle(100);
        copies.setText("9"); // A6 holds 3 x 3
        assertEquals("9", copies.getText().toString());
        // Going back to A7 checks the 9 already typed against the smaller limit and clears it.
        paper.setSelection(0);
        Screens.idle(100);
        assertEquals("Please select copies in between 1 to 4", ShadowToast.getTextOfLatestToast());
        assertEquals("", copies.getText().toString());

        paper.setSelection(2);
        Screens.idle(100);
        // Sixteen is accepted on A5.
        copies.setText("16"); // A5, 148 mm wide, holds 4 x 4
        assertEquals("16", copies.getText().toString());
    }
}
