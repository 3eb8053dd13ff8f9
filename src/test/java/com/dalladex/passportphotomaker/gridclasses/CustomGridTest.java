/*
 * Builds each of the five sheet adapters as its screen does and lays each out in a 60 x 120,
 * two-column GridView. The list adapters get six cells of one 30 x 40 photo, and CustomGrid gets
 * the count 6 with the single photo. Each cell must land at its column times 30 and row times 40,
 * measure exactly 30 x 40, and show that same bitmap instance.
 */
package com.dalladex.passportphotomaker.gridclasses;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.dalladex.passportphotomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class CustomGridTest {

    /**
     * Each sheet adapter, built as its screen builds it, tiles the photo edge to edge in a
     * 0-spacing GridView whose columns are the photo's width: every cell sits at a multiple of the
     * photo's pixel size and shows the photo.
     */
    @Test
    public void everySheetGridTilesCellsAtThePhotosPixelSize() {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap photo = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
        // nCopies fills the list with one bitmap instance, which assertSame relies on.
        ArrayList<Bitmap> six = new ArrayList<>(Collections.nCopies(6, photo));
        BaseAdapter[] adapters = {
                new CustomGridTwo(context, R.layout.grid_twoimages, six),
                new CustomGridFour(context, R.layout.grid_four_images, six),
                new CustomGridEight(context, R.layout.grid_eight_images, six),
                new CustomGridTwenty(context, R.layout.grid_twenty_images, six),
                new CustomGrid(context, 6, R.layout.grid_one_image, photo)};
        for (BaseAdapter adapter : adapters) {
            String name = adapter.getClass().getSimpleName();
            GridView grid = new GridView(context);
            grid.setNumColumns(2);
            grid.setAdapter(adapter);
            // Exactly 60 x 120 fits two columns of 30 and three rows of 40, so all six children
            // get laid out.
            grid.measure(View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 60, 120);
            assertEquals(name, 6, grid.getChildCount());
            for (int i = 0; i < 6; i++) {
                View cell = grid.getChildAt(i);
                String where = name + " cell " + i;
                // Cell 5, for example, is in column 1 and row 2, so its left is 30 and its top is
                // 80.
                assertEquals(where, (i % 2) * 30, cell.getLeft());
                assertEquals(where, (i / 2) * 40, cell.getTop());
                assertEquals(where, 30, cell.getWidth());
                assertEquals(where, 40, cell.getHeight());
                ImageView image = cell.findViewById(R.id.grid_image);
                // The cell's grid_image must hold the very bitmap passed in, not a scaled copy.
                assertSame(where, photo, ((BitmapDrawable) image.getDrawable()).getBitmap());
            }
        }
    }
}
