// Stand-in for ML Kit's SubjectSegmentationResult. Each output is null unless its options
// asked for it.
package com.google.mlkit.vision.segmentation.subject;

import android.graphics.Bitmap;

import java.nio.FloatBuffer;

public final class SubjectSegmentationResult {

    private final Bitmap foregroundBitmap;
    private final FloatBuffer foregroundConfidenceMask;

    SubjectSegmentationResult(Bitmap foregroundBitmap, FloatBuffer foregroundConfidenceMask) {
        this.foregroundBitmap = foregroundBitmap;
        this.foregroundConfidenceMask = foregroundConfidenceMask;
    }

    /** The image with the background transparent, at the input's size. */
    public Bitmap getForegroundBitmap() {
        return foregroundBitmap;
    }

    /** One value per pixel, row by row: 1 for foreground, 0 for background. */
    public FloatBuffer getForegroundConfidenceMask() {
        return foregroundConfidenceMask;
    }
}
