// Stand-in for Google Mobile Ads' AdListener. Callers override these and call super, so each one
// is a concrete no-op.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdLoaded() {
    }
}
