// Stand-in for ML Kit's Face: where a face is in the image and how the head is turned.
package com.google.mlkit.vision.face;

import android.graphics.Rect;

public final class Face {

    private final Rect boundingBox;
    private final float headEulerAngleY;
    private final float headEulerAngleZ;

    Face(Rect boundingBox, float headEulerAngleY, float headEulerAngleZ) {
        this.boundingBox = boundingBox;
        this.headEulerAngleY = headEulerAngleY;
        this.headEulerAngleZ = headEulerAngleZ;
    }

    public Rect getBoundingBox() {
        return new Rect(boundingBox);
    }

    public float getHeadEulerAngleY() {
        return headEulerAngleY;
    }

    public float getHeadEulerAngleZ() {
        return headEulerAngleZ;
    }
}
