/*
 * Checks the custom size sheet, where the paper width and height are typed in a unit chosen by the
 * spinner, along with a copy count. Each field is checked as it changes and rechecked when the
 * unit changes; a value past its limit shows a toast and is cleared, which is why the tests retype
 * values after each switch. Limits are 500 for mm, 50 for cm and 20 for inches; the copy count is
 * bounded by how many photos fit and by 100.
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
public class Custom_Size_CopiesTest {

    @Test
    public void laysThreeCopiesOnA100By120MmSheetAndSavesItAsWebp() throws Exception {
        Custom_Size_Copies sheet = Screens.open(Custom_Size_Copies.class, Sheets.singleImage(Custom_Size_Copies.class));
        // Lets the screen's first posted work run before typing.
        Screens.idle(100);
        ((EditText) sheet.findViewById(R.id.editText_width)).setText("100");
        ((EditText) sheet.findViewById(R.id.editText_height)).setText("120");
        ((EditText) sheet.findViewById(R.id.editText_copies)).setText("3");
        sheet.findViewById(R.id.ok).performClick();
        // The sheet layout takes up to two seconds of app time before the grid is filled.
        Screens.idle(2100);
        assertEquals(3, ((GridView) sheet.findViewById(R.id.grid_view)).getCount());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.device_show_layout).getVisibility());

        Bitmap saved = Sheets.save(sheet, R.id.rel_webp, "webp");
        assertEquals(754, saved.getWidth()); // 2 x (int) (100 mm x 96 / 25.4)
        // 2 x (int) (120 x 96 / 25.4) = 2 x (int) 453.5 = 906.
        assertEquals(906, saved.getHeight());
    }

    @Test
    public void sizesAndCopiesKeepToTheirLimits() throws Exception {
        Custom_Size_Copies sheet = Screens.open(Custom_Size_Copies.class, Sheets.singleImage(Custom_Size_Copies.class));
        Screens.idle(100);
        EditText width = sheet.findViewById(R.id.editText_width);
        EditText height = sheet.findViewById(R.id.editText_height);
        EditText copies = sheet.findViewById(R.id.editText_copies);
        Spinner unit = sheet.findViewById(R.id.spinner_paperSize);

        width.setText("501");
        assertEquals("Please enter width less than or equal to 500", ShadowToast.getTextOfLatestToast());
        // The value over the limit is cleared from the field.
        assertEquals("", width.getText().toString());
        width.setText("60");
        unit.setSelection(1); // cm
        Screens.idle(100);
        // Switching to cm rechecks the 60 already typed against the 50 limit and clears it.
        assertEquals("Please enter width less than or equal to 50", ShadowToast.getTextOfLatestToast());
        assertEquals("", width.getText().toString());
        width.setText("10");
        height.setText("21");
        unit.setSelection(2); // inch
        Screens.idle(100);
        // Height has the same per-unit limit: 21 inches is over 20.
        assertEquals("Please enter height less than or equal to 20", ShadowToast.getTextOfLatestToast());

        unit.setSelection(0);
        Screens.idle(100);
        width.setText("100");
        height.setText("120");
        copies.setText("5"); // 2 x 2 fit
        // On 100x120 mm only four copies fit, so 5 is refused and cleared.
        assertEquals("Please select copies in between 1 to 4", ShadowToast.getTextOfLatestToast());
        assertEquals("", copies.getText().toString());
        copies.setText("99999999999"); // past int
        // Unlike the fit check, a count past int gets the 100-copy toast.
        assertEquals("Maximum is 100 copies.", ShadowToast.getTextOfLatestToast());
        copies.setText("1");
        width.setText("1.5");
        // A decimal width fails the dimension check on OK.
        sheet.findViewById(R.id.ok).performClick();
        assertEquals("Please enter valid dimensions", ShadowToast.getTextOfLatestToast());
        sheet.findViewById(R.id.ok).performClick();
        // Clicking again with nothing changed by the test gives the all-details toast instead.
        assertEquals("Please enter all details", ShadowToast.getTextOfLatestToast());
    }
}
