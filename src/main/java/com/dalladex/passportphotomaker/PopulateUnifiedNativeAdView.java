/*
 * Binds one native ad to its view. It finds four asset views by id in the NativeAdView, registers
 * them with it as headline, body, call to action and icon, fills them from the ad, and attaches
 * the ad last.
 */
package com.dalladex.passportphotomaker;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Fills a NativeAdView inflated from R.layout.ad_unified_layout with the ad's headline, body,
 * call to action and icon, registers those views with it and binds the ad. Assets the ad lacks
 * are hidden.
 */
public class PopulateUnifiedNativeAdView {

    /**
     * The view must hold all four ids. A missing one leaves a null, and the setter calls below
     * then throw on it.
     */
    public PopulateUnifiedNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        TextView headlineView = adView.findViewById(R.id.ad_headline);
        TextView bodyView = adView.findViewById(R.id.ad_body);
        Button callToActionView = adView.findViewById(R.id.ad_call_to_action);
        ImageView iconView = adView.findViewById(R.id.ad_app_icon);

        adView.setHeadlineView(headlineView);
        adView.setBodyView(bodyView);
        adView.setCallToActionView(callToActionView);
        adView.setIconView(iconView);

        headlineView.setText(nativeAd.getHeadline());

        if (nativeAd.getBody() == null) {
            // INVISIBLE keeps the empty text's space so the layout does not shift. A missing icon
            // below uses GONE instead and gives its space up.
            bodyView.setVisibility(View.INVISIBLE);
        } else {
            bodyView.setVisibility(View.VISIBLE);
            bodyView.setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            callToActionView.setVisibility(View.INVISIBLE);
        } else {
            callToActionView.setVisibility(View.VISIBLE);
            callToActionView.setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setImageDrawable(nativeAd.getIcon().getDrawable());
            iconView.setVisibility(View.VISIBLE);
        }

        // Attaching comes last, after every asset view is registered and filled.
        adView.setNativeAd(nativeAd);
    }
}
