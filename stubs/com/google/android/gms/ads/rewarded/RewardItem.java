// Stand-in for Google Mobile Ads' RewardItem. No ad ever loads here, so no reward is ever given;
// callers only name the type.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
