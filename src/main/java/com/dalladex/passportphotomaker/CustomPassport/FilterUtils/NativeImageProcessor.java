package com.dalladex.passportphotomaker.CustomPassport.FilterUtils;

/**
 * The filters' pixel work, done in libNativeImageProcessor (src/main/c/NativeImageProcessor.c).
 * Each method edits ARGB pixels in place and keeps their alpha.
 */
public final class NativeImageProcessor {
    static {
        System.loadLibrary("NativeImageProcessor");
    }

    private NativeImageProcessor() {
    }

    /** Adds amount to the red, green and blue channels. */
    public static native void brightness(int[] pixels, int amount);

    /** Spreads the channels away from mid grey (factor above 1) or pulls them towards it. */
    public static native void contrast(int[] pixels, float factor);

    /** Scales each channel's distance from the pixel's luminance; 0 gives grey. */
    public static native void saturation(int[] pixels, float factor);

    /** Mixes each pixel towards the colour rgb (0xRRGGBB) by amount 0..1. */
    public static native void tint(int[] pixels, int rgb, float amount);

    /** Multiplies the red, green and blue channels. */
    public static native void scaleChannels(int[] pixels, float red, float green, float blue);

    /** Darkens towards the corners, by amount at the corners. */
    public static native void vignette(int[] pixels, int width, int height, float amount);
}
