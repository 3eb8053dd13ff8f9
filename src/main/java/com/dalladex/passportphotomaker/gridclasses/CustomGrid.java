package com.dalladex.passportphotomaker.gridclasses;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The sheet grid of the custom-copies screens: the same photo, copies times; see PhotoGridAdapter.
 */
public class CustomGrid extends PhotoGridAdapter {

    public CustomGrid(Context context, int copies, int layoutRes, Bitmap image) {
        super(context, layoutRes, new ArrayList<>(Collections.nCopies(Math.max(copies, 0), image)));
    }
}
