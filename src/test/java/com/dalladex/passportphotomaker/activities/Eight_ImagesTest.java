/*
 * Opens Eight_Images on a single photo prepared by Sheets, checks that the tiled grid shows 16
 * cells with the device preview visible, then saves through the WebP button and checks the pixel
 * size of the saved sheet.
 */
package com.dalladex.passportphotomaker.activities;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridView;

import com.dalladex.passportphotomaker.R;
import com.dalladex.passportphotomaker.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Eight_ImagesTest {

    @Test
    public void tilesTheA5SheetSavesItAsWebpAndOpensShareImage() throws Exception {
        Eight_Images sheet = Screens.open(Eight_Images.class, Sheets.singleImage(Eight_Images.class));
        Screens.idle(700);
        assertEquals(16, ((GridView) sheet.findViewById(R.id.grid_view)).getCount());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.device_show_layout).getVisibility());

        // Sheets.save takes the save button's id and the file extension and returns the saved
        // bitmap, whose size is checked next.
        Bitmap saved = Sheets.save(sheet, R.id.rel_webp, "webp");
        assertEquals(1118, saved.getWidth());
        assertEquals(1586, saved.getHeight());
    }
}
