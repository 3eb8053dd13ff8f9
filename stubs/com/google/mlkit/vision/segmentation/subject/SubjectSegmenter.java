// Stand-in for ML Kit's SubjectSegmenter. No model can be had here, so the background is taken
// to be the colour of the image's border: pixels close to the mean border colour are background,
// the rest is the subject. The work runs on the options' executor (or a background thread);
// listeners are called on the main thread.
package com.google.mlkit.vision.segmentation.subject;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.nio.FloatBuffer;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class SubjectSegmenter {

    /** Largest RGB distance from the mean border colour that still counts as background. */
    private static final int BACKGROUND_DISTANCE = 60;

    private static Executor defaultExecutor;

    private final SubjectSegmenterOptions options;

    SubjectSegmenter(SubjectSegmenterOptions options) {
        this.options = options;
    }

    public Task<SubjectSegmentationResult> process(InputImage image) {
        Bitmap bitmap = image.getBitmapInternal();
        return Tasks.call(executor(), () -> segment(bitmap));
    }

    private Executor executor() {
        if (options.executor != null) {
            return options.executor;
        }
        synchronized (SubjectSegmenter.class) {
            if (defaultExecutor == null) {
                defaultExecutor = Executors.newSingleThreadExecutor();
            }
            return defaultExecutor;
        }
    }

    private SubjectSegmentationResult segment(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        int[] border = new int[2 * width + 2 * Math.max(0, height - 2)];
        int n = 0;
        for (int x = 0; x < width; x++) {
            border[n++] = pixels[x];
            if (height > 1) {
                border[n++] = pixels[(height - 1) * width + x];
            }
        }
        for (int y = 1; y < height - 1; y++) {
            border[n++] = pixels[y * width];
            if (width > 1) {
                border[n++] = pixels[y * width + width - 1];
            }
        }
        // Where the subject reaches the edge (shoulders at the bottom) its pixels pull the mean
        // away from the background, so the mean is taken again over the border pixels no farther
        // from the first mean than the border's average distance.
        int background = meanColor(border, n, 0, Double.MAX_VALUE);
        double sum = 0;
        for (int i = 0; i < n; i++) {
            sum += Math.sqrt(distanceSquared(border[i], background));
        }
        background = meanColor(border, n, background, sum / n);

        FloatBuffer mask = options.foregroundConfidenceMask ? FloatBuffer.allocate(pixels.length) : null;
        int[] foreground = options.foregroundBitmap ? new int[pixels.length] : null;
        for (int i = 0; i < pixels.length; i++) {
            boolean isBackground =
                    distanceSquared(pixels[i], background) <= BACKGROUND_DISTANCE * BACKGROUND_DISTANCE;
            if (mask != null) {
                mask.put(i, isBackground ? 0f : 1f);
            }
            if (foreground != null) {
                foreground[i] = isBackground ? Color.TRANSPARENT : pixels[i];
            }
        }

        Bitmap foregroundBitmap = null;
        if (foreground != null) {
            foregroundBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            foregroundBitmap.setPixels(foreground, 0, width, 0, 0, width, height);
        }
        return new SubjectSegmentationResult(foregroundBitmap, mask);
    }

    /** Mean colour of the first n pixels lying within maxDistance of center. */
    private static int meanColor(int[] pixels, int n, int center, double maxDistance) {
        long r = 0, g = 0, b = 0, count = 0;
        for (int i = 0; i < n; i++) {
            if (Math.sqrt(distanceSquared(pixels[i], center)) <= maxDistance) {
                r += Color.red(pixels[i]);
                g += Color.green(pixels[i]);
                b += Color.blue(pixels[i]);
                count++;
            }
        }
        if (count == 0) {
            return center;
        }
        return Color.rgb((int) (r / count), (int) (g / count), (int) (b / count));
    }

    private static int distanceSquared(int a, int b) {
        int dr = Color.red(a) - Color.red(b);
        int dg = Color.green(a) - Color.green(b);
        int db = Color.blue(a) - Color.blue(b);
        return dr * dr + dg * dg + db * db;
    }
}
