package com.dalladex.passportphotomaker.CustomPassport.FilterUtils.utils;

import android.graphics.Bitmap;

import com.dalladex.passportphotomaker.CustomPassport.FilterUtils.imageprocessors.Filter;

/** A filter and the image it is shown on. */
public class ThumbnailItem {
    public Bitmap image;
    public Filter filter;
}
