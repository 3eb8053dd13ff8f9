package com.dalladex.passportphotomaker.CustomPassport;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The eraser view of CutBgSuitCopy: shows mask, erases, repairs from original, zooms and undoes
 * like EraserView. clear() drops the edit history before the screen throws the view away.
 */
public class EraserClassDirect extends EraserView {

    public EraserClassDirect(Context context, Bitmap mask, Bitmap original) {
        super(context, mask, original);
    }

    public void clear() {
        UndoArray.clear();
        RedoArray.clear();
    }
}
