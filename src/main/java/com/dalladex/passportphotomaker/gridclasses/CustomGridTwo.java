package com.dalladex.passportphotomaker.gridclasses;

import android.content.Context;

import java.util.ArrayList;

/**
 * The sheet grid of the two-image screen; see PhotoGridAdapter.
 */
public class CustomGridTwo extends PhotoGridAdapter {

    public CustomGridTwo(Context context, int layoutRes, ArrayList images) {
        super(context, layoutRes, images);
    }
}
