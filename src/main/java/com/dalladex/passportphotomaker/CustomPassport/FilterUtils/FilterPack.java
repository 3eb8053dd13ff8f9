/*
 * Builds a fresh list of filters, each a fixed chain of native pixel steps applied in the order
 * given. Sepia, for example, drops colour first and then scales the now-grey channels. A filter
 * with no steps returns its input untouched, which is how the first entry leaves the picture as it
 * is.
 */
package com.dalladex.passportphotomaker.CustomPassport.FilterUtils;

import android.content.Context;

import com.dalladex.passportphotomaker.CustomPassport.FilterUtils.imageprocessors.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * The filters FilterAdjust offers, in the order of R.array.filter_names_string_array.
 */
public final class FilterPack {

    private FilterPack() {
    }

    /**
     * Each call makes new Filter objects. The lambdas below capture only their numbers, so the
     * filters keep no state between images.
     */
    public static List<Filter> getFilterPack(Context context) {
        List<Filter> filters = new ArrayList<>();
        filters.add(filter());                                                          // Original
        filters.add(filter(brightness(45)));                                            // Bright
        filters.add(filter(brightness(-45), contrast(1.1f)));                           // Dark
        filters.add(filter(contrast(1.5f)));                                            // Contrast
        filters.add(filter(saturation(1.7f), contrast(1.1f)));                          // Vivid
        filters.add(filter(saturation(0f)));                                            // Mono
        filters.add(filter(saturation(0f), contrast(1.7f), brightness(-10)));           // Noir
        filters.add(filter(saturation(0f), scale(1.07f, 0.87f, 0.62f), brightness(15))); // Sepia
        filters.add(filter(scale(1.15f, 1.02f, 0.82f)));                                // Warm
        filters.add(filter(scale(0.85f, 0.98f, 1.2f)));                                 // Cool
        filters.add(filter(contrast(0.7f), saturation(0.6f), brightness(25)));          // Faded
        filters.add(filter(tint(0xFFC878, 0.2f), contrast(0.9f), vignette(0.5f)));      // Vintage
        filters.add(filter(tint(0xFF6EB4, 0.2f)));                                      // Rose
        filters.add(filter(tint(0x78FF78, 0.15f), saturation(1.2f)));                   // Fresh
        filters.add(filter(tint(0x005AC8, 0.25f)));                                     // Ocean
        filters.add(filter(tint(0xFF7828, 0.25f), contrast(1.1f)));                     // Sunset
        filters.add(filter(vignette(0.9f)));                                            // Vignette
        return filters;
    }

    /**
     * Adds the steps in argument order. processFilter later runs them in that order on one shared
     * pixel array, so each step sees the previous step's output.
     */
    private static Filter filter(Filter.SubFilter... steps) {
        Filter filter = new Filter();
        for (Filter.SubFilter step : steps) {
            filter.addSubFilter(step);
        }
        return filter;
    }

    /**
     * Each factory wraps one native call as a SubFilter. All except vignette ignore width and
     * height, because they work pixel by pixel.
     */
    private static Filter.SubFilter brightness(int amount) {
        return (pixels, width, height) -> NativeImageProcessor.brightness(pixels, amount);
    }

    private static Filter.SubFilter contrast(float factor) {
        return (pixels, width, height) -> NativeImageProcessor.contrast(pixels, factor);
    }

    private static Filter.SubFilter saturation(float factor) {
        return (pixels, width, height) -> NativeImageProcessor.saturation(pixels, factor);
    }

    private static Filter.SubFilter tint(int rgb, float amount) {
        return (pixels, width, height) -> NativeImageProcessor.tint(pixels, rgb, amount);
    }

    private static Filter.SubFilter scale(float red, float green, float blue) {
        return (pixels, width, height) -> NativeImageProcessor.scaleChannels(pixels, red, green, blue);
    }

    private static Filter.SubFilter vignette(float amount) {
        // Vignette passes width and height so the native code can place each pixel relative to the
        // corners.
        return (pixels, width, height) -> NativeImageProcessor.vignette(pixels, width, height, amount);
    }
}
