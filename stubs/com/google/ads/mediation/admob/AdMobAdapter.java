// Stand-in for the AdMob mediation adapter. Callers only use AdMobAdapter.class as the key of
// AdRequest.Builder.addNetworkExtrasBundle.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
