/*
 * Opens FourImage on a single prepared photo, checks the 9-cell grid and the device preview, then
 * saves through the PNG button. It checks the size of the saved sheet and that a pixel of the
 * photo lands where the tiling puts it.
 */
package com.dalladex.passportphotomaker.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
public class FourImageTest {

    @Test
    public void tilesTheA6SheetSavesItAsPngAndOpensShareImage() throws Exception {
        Intent start = Sheets.singleImage(FourImage.class);
        FourImage sheet = Screens.open(FourImage.class, start);
        Screens.idle(700);
        assertEquals(9, ((GridView) sheet.findViewById(R.id.grid_view)).getCount());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.device_show_layout).getVisibility());

        Bitmap saved = Sheets.save(sheet, R.id.rel_png, "png");
        assertEquals(792, saved.getWidth());
        assertEquals(1118, saved.getHeight());
        Bitmap photo = BitmapFactory.decodeFile(start.getStringExtra("SingleImage") + "/temp_img.png");
        // With tiles at a 264 by 340 px pitch from the top left, the photo's pixel (132,120) is
        // expected at (528+132, 680+120) = (660,800), inside the tile two across and two down.
        assertEquals(photo.getPixel(132, 120), saved.getPixel(2 * 264 + 132, 2 * 340 + 120));
    }
}
