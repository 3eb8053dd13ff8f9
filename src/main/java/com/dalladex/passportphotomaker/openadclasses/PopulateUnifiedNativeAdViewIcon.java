package com.dalladex.passportphotomaker.openadclasses;

import android.graphics.drawable.Drawable;
import android.widget.ImageButton;

import com.dalladex.passportphotomaker.PopulateUnifiedNativeAdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Fills the native ad view like PopulateUnifiedNativeAdView and also shows the ad's icon on the
 * button that opens the ad panel.
 */
public class PopulateUnifiedNativeAdViewIcon extends PopulateUnifiedNativeAdView {

    public PopulateUnifiedNativeAdViewIcon(NativeAd nativeAd, NativeAdView adView, ImageButton adButton) {
        super(nativeAd, adView);
        if (adButton == null || nativeAd.getIcon() == null) {
            return;
        }
        Drawable icon = nativeAd.getIcon().getDrawable();
        if (icon == null) {
            return;
        }
        // The ad view already shows this drawable; the button gets its own copy, since one
        // drawable cannot have two sets of bounds.
        Drawable.ConstantState state = icon.getConstantState();
        adButton.setImageDrawable(state != null ? state.newDrawable().mutate() : icon);
    }
}
