package com.dalladex.passportphotomaker.CustomPassport.FilterUtils.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/** Collects thumbnails and renders each one's image through its filter at thumbnail size. */
public final class ThumbnailsManager {
    private static final List<ThumbnailItem> thumbs = new ArrayList<>();

    private ThumbnailsManager() {
    }

    public static void clearThumbs() {
        thumbs.clear();
    }

    public static void addThumb(ThumbnailItem thumb) {
        thumbs.add(thumb);
    }

    /** Scales every added thumbnail's image to width x height and filters it, in the order added. */
    public static List<ThumbnailItem> processThumbs(Context context, int width, int height) {
        List<ThumbnailItem> processed = new ArrayList<>();
        for (ThumbnailItem thumb : thumbs) {
            Bitmap small = Bitmap.createScaledBitmap(thumb.image, Math.max(1, width), Math.max(1, height), true);
            thumb.image = thumb.filter.processFilter(small);
            processed.add(thumb);
        }
        return processed;
    }
}
