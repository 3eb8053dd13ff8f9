package com.dalladex.passportphotomaker.gridclasses;

import android.content.Context;

import java.util.ArrayList;

/**
 * The sheet grid of the eight-image screen; see PhotoGridAdapter.
 */
public class CustomGridEight extends PhotoGridAdapter {

    public CustomGridEight(Context context, int layoutRes, ArrayList images) {
        super(context, layoutRes, images);
    }
}
