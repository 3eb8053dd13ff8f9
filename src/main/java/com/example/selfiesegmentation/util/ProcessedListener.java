package com.example.selfiesegmentation.util;

/**
 * Told on the main thread when SegmentHelper.processImage has finished, whether or not it found a
 * person.
 */
public interface ProcessedListener {
    void imageProcessed();
}
