package com.example.selfiesegmentation.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.dalladex.passportphotomaker.CustomPassport.ImageSegmentationHelper;

/**
 * Cuts the person out of a photo with subject segmentation. processImage works in the
 * background and then calls the listener's imageProcessed() on the main thread; the cut-out is
 * then read with generateMaskImage.
 */
public class SegmentHelper {

    private final ProcessedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Bitmap foreground;

    public SegmentHelper(ProcessedListener listener) {
        this.listener = listener;
    }

    public void processImage(Bitmap bitmap) {
        foreground = null;
        try {
            ImageSegmentationHelper.INSTANCE.getResultWithCallback(bitmap,
                    new ImageSegmentationHelper.ImageSegmentationCallback() {
                        @Override
                        public void onSuccess(Bitmap result) {
                            foreground = result;
                            finished();
                        }

                        @Override
                        public void onFailure(Exception e) {
                            System.out.println("SegmentHelper: segmentation failed: " + e);
                            finished();
                        }
                    });
        } catch (Exception e) {
            System.out.println("SegmentHelper: segmentation failed: " + e);
            finished();
        }
    }

    private void finished() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.imageProcessed();
                }
            }
        });
    }

    /**
     * The person cut out of the processed bitmap (transparent elsewhere), the same size as the
     * input. When segmentation found nothing, the input comes back unchanged.
     */
    public Bitmap generateMaskImage(Bitmap bitmap) {
        if (bitmap == null || foreground == null) {
            return bitmap;
        }
        if (foreground.getWidth() != bitmap.getWidth() || foreground.getHeight() != bitmap.getHeight()) {
            return Bitmap.createScaledBitmap(foreground, bitmap.getWidth(), bitmap.getHeight(), true);
        }
        return foreground;
    }
}
