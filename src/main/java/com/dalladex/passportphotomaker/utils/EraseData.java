package com.dalladex.passportphotomaker.utils;

import com.dalladex.passportphotomaker.activities.Eraser;
import com.dalladex.passportphotomaker.fragments.CopiesFragment;

/**
 * Keeps the host's callbacks where Eraser and CopiesFragment can reach them.
 */
public class EraseData {

    // Receives the folder of the image saved by Eraser when it was opened for border effects.
    public static Eraser.MyInterface myInterface;

    // Called when the copies item of CopiesFragment is tapped.
    public static CopiesFragment.MyInterface1 myInterface1;

    public EraseData(Eraser.MyInterface myInterface) {
        EraseData.myInterface = myInterface;
    }

    public EraseData(Eraser.MyInterface myInterface, CopiesFragment.MyInterface1 myInterface1) {
        EraseData.myInterface = myInterface;
        EraseData.myInterface1 = myInterface1;
    }
}
