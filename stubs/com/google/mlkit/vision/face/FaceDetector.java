// Stand-in for ML Kit's FaceDetector. No face model can be had here, so it finds skin: the one
// Face it reports has a box around every skin-toned pixel, no turn (Euler Y 0) and a tilt
// (Euler Z) of the skin region's long axis from the vertical, counter-clockwise positive.
// The work runs on a background thread; listeners are called on the main thread.
package com.google.mlkit.vision.face;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FaceDetector {

    private static final Executor executor = Executors.newSingleThreadExecutor();

    private final FaceDetectorOptions options;

    FaceDetector(FaceDetectorOptions options) {
        this.options = options;
    }

    public Task<List<Face>> process(InputImage image) {
        Bitmap bitmap = image.getBitmapInternal();
        return Tasks.call(executor, () -> detect(bitmap));
    }

    /** Holds no model, so there is nothing to release. */
    public void close() {
    }

    private static List<Face> detect(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] row = new int[width];
        int left = width, top = height, right = -1, bottom = -1;
        double n = 0, sx = 0, sy = 0, sxx = 0, syy = 0, sxy = 0;
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                if (isSkin(row[x])) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                    n++;
                    sx += x;
                    sy += y;
                    sxx += (double) x * x;
                    syy += (double) y * y;
                    sxy += (double) x * y;
                }
            }
        }
        List<Face> faces = new ArrayList<>();
        if (right >= 0) {
            faces.add(new Face(new Rect(left, top, right + 1, bottom + 1), 0f, tilt(n, sx, sy, sxx, syy, sxy)));
        }
        return faces;
    }

    /** Degrees between the long axis of the skin pixels and the vertical; 0 for a round region. */
    private static float tilt(double n, double sx, double sy, double sxx, double syy, double sxy) {
        double mx = sx / n, my = sy / n;
        double a = sxx / n - mx * mx, c = syy / n - my * my, b = sxy / n - mx * my;
        double spread = Math.hypot(a - c, 2 * b);
        if (spread < 0.1 * (a + c)) {
            return 0f;
        }
        double axis = Math.toDegrees(0.5 * Math.atan2(2 * b, a - c));
        double tilt = 90 - axis;
        return (float) (tilt >= 90 ? tilt - 180 : tilt);
    }

    /** A common RGB skin rule for daylight photos; transparent pixels are never skin. */
    private static boolean isSkin(int pixel) {
        if (Color.alpha(pixel) < 128) {
            return false;
        }
        int r = Color.red(pixel);
        int g = Color.green(pixel);
        int b = Color.blue(pixel);
        int max = Math.max(r, Math.max(g, b));
        int min = Math.min(r, Math.min(g, b));
        return r > 95 && g > 40 && b > 20 && max - min > 15 && Math.abs(r - g) > 15 && r > g && r > b;
    }
}
