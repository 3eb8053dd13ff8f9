/*
 * Builds colour filters that rotate the hue of drawn colours by a number of degrees, by
 * concatenating a hue-rotation colour matrix.
 */
package com.dalladex.passportphotomaker.CustomPassport;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

public class ColorFilterGenerator {
    public static ColorFilter adjustHue(float hue) {
        ColorMatrix cm = new ColorMatrix();
        adjustHue(cm, hue);
        return new ColorMatrixColorFilter(cm);
    }

    public static void adjustHue(ColorMatrix cm, float val) {
        // Degrees are reduced modulo 360 and converted to radians. Java's % keeps the sign, so -90
        // stays -90, and any multiple of 360 gives 0 and leaves cm unchanged.
        float radians = val % 360.0F * 3.1415927F / 180.0F;
        if (radians != 0.0F) {
            float cos = (float) Math.cos((double) radians);
            float sin = (float) Math.sin((double) radians);
            // postConcat applies this matrix after whatever cm already holds; the fourth row
            // passes alpha through and every offset is zero.
            cm.postConcat(new ColorMatrix(new float[]{0.787F * cos + 0.213F + sin * -0.213F, cos * -0.715F + 0.715F + sin * -0.715F, cos * -0.072F + 0.072F + sin * 0.928F, 0.0F, 0.0F, cos * -0.213F + 0.213F + sin * 0.143F, cos * 0.28500003F + 0.715F + sin * 0.14F, cos * -0.072F + 0.072F + sin * -0.283F, 0.0F, 0.0F, cos * -0.213F + 0.213F + sin * -0.787F, cos * -0.715F + 0.715F + sin * 0.715F, cos * 0.928F + 0.072F + sin * 0.072F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F}));
        }
    }
}
