package com.dalladex.passportphotomaker.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.dalladex.passportphotomaker.activities.Eraser;

import java.util.ArrayList;

/**
 * The eraser view of Eraser: the CustomPassport eraser with one bitmap, which is also what repair
 * paints back. Zoom follows Eraser.ZoomEnabled. The history is static so Eraser can clear it in
 * onDestroy; each new view starts with it empty.
 */
public class EraserView extends com.dalladex.passportphotomaker.CustomPassport.EraserView {
    public static final ArrayList<Step> UndoArray = new ArrayList<>();
    public static final ArrayList<Step> RedoArray = new ArrayList<>();

    public EraserView(Context context, Bitmap bitmap) {
        super(context, bitmap, bitmap, emptied(UndoArray), emptied(RedoArray));
    }

    private static ArrayList<Step> emptied(ArrayList<Step> list) {
        list.clear();
        return list;
    }

    @Override
    protected boolean isZoomOn() {
        return Eraser.ZoomEnabled;
    }
}
