package com.dalladex.passportphotomaker.gridclasses;

import android.content.Context;

import java.util.ArrayList;

/**
 * The sheet grid of the four-image screen; see PhotoGridAdapter.
 */
public class CustomGridFour extends PhotoGridAdapter {

    public CustomGridFour(Context context, int layoutRes, ArrayList images) {
        super(context, layoutRes, images);
    }
}
