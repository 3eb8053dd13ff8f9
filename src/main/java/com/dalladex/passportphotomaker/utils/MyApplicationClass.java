package com.dalladex.passportphotomaker.utils;

import android.app.Application;

import com.google.android.gms.ads.interstitial.InterstitialAd;

/**
 * The application class. Its static fields are the state the screens share: the preloaded
 * interstitial and the background colour chosen in the editor.
 */
public class MyApplicationClass extends Application {

    // The last interstitial loaded by any screen, or null when none is ready.
    public static InterstitialAd interstitialAd_admob = null;

    // True until the user picks a background colour in EditActivity.
    public static boolean isFirstTime = true;

    // Index of the selected colour button in EditActivity (0..15); 0 is "#2196F3".
    public static int pos = 0;

    // The selected background colour as "#RRGGBB".
    public static String color = "#2196F3";

    public static boolean isImageChanged = false;
}
