package com.dalladex.passportphotomaker.gridclasses;

import android.content.Context;

import java.util.ArrayList;

/**
 * The sheet grid of the twenty-image screen; see PhotoGridAdapter.
 */
public class CustomGridTwenty extends PhotoGridAdapter {

    public CustomGridTwenty(Context context, int layoutRes, ArrayList images) {
        super(context, layoutRes, images);
    }
}
