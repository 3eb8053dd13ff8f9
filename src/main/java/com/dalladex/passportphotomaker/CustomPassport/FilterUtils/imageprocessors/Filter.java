package com.dalladex.passportphotomaker.CustomPassport.FilterUtils.imageprocessors;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * A photo filter: sub-filters applied in order to the image's pixels. No sub-filter leaves the
 * image as it is.
 */
public class Filter {

    /** One step of a filter. It edits the ARGB pixels of a width x height image in place. */
    public interface SubFilter {
        void process(int[] pixels, int width, int height);
    }

    private final List<SubFilter> subFilters = new ArrayList<>();

    public Filter addSubFilter(SubFilter subFilter) {
        subFilters.add(subFilter);
        return this;
    }

    /** Filters the bitmap in place when it is mutable, otherwise a copy, and returns the result. */
    public Bitmap processFilter(Bitmap input) {
        if (subFilters.isEmpty()) return input;
        Bitmap output = input.isMutable() ? input : input.copy(Bitmap.Config.ARGB_8888, true);
        int width = output.getWidth(), height = output.getHeight();
        int[] pixels = new int[width * height];
        output.getPixels(pixels, 0, width, 0, 0, width, height);
        for (SubFilter subFilter : subFilters) {
            subFilter.process(pixels, width, height);
        }
        output.setPixels(pixels, 0, width, 0, 0, width, height);
        return output;
    }
}
