package com.dalladex.passportphotomaker.CustomPassport.FilterUtils;

import android.content.Context;
import android.graphics.Bitmap;

import com.dalladex.passportphotomaker.CustomPassport.FilterUtils.imageprocessors.Filter;
import com.dalladex.passportphotomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterPackTest {

    /** The colour every case starts from: red 230, green 100, blue 50, opaque. */
    private static final int COLOUR = 0xFFE66432;

    /**
     * FilterAdjust names filter i by R.array.filter_names_string_array[i] and runs it on a mutable
     * copy of the photo: each named filter does its pixel arithmetic in the native library,
     * clamped to 0..255, and keeps each pixel's alpha.
     */
    @Test
    public void namedFiltersDoTheirPixelArithmeticAndKeepAlpha() {
        Context context = RuntimeEnvironment.getApplication();
        List<Filter> filters = FilterPack.getFilterPack(context);
        String[] names = context.getResources().getStringArray(R.array.filter_names_string_array);
        assertEquals(names.length, filters.size());

        assertEquals("Original", names[0]);
        Bitmap photo = photo();
        assertSame(photo, filters.get(0).processFilter(photo));
        assertEquals(COLOUR, photo.getPixel(0, 0));

        assertEquals("Bright", names[1]);        // +45 each: 230 -> 255 (clamped), 100 -> 145, 50 -> 95
        assertFiltered(0xFFFF915F, filters.get(1));
        assertEquals("Contrast", names[3]);      // (c - 128) * 1.5 + 128: 281 -> 255, 86, 11
        assertFiltered(0xFFFF560B, filters.get(3));
        assertEquals("Mono", names[5]);          // luminance .299 R + .587 G + .114 B = 133.17
        assertFiltered(0xFF858585, filters.get(5));
    }

    private static Bitmap photo() {
        Bitmap photo = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        photo.setPixel(0, 0, COLOUR);
        photo.setPixel(1, 0, 0x80646464);        // half transparent grey
        return photo;
    }

    private static void assertFiltered(int expected, Filter filter) {
        Bitmap result = filter.processFilter(photo());
        assertEquals(Integer.toHexString(expected), Integer.toHexString(result.getPixel(0, 0)));
        assertEquals(0x80, result.getPixel(1, 0) >>> 24);
    }
}
