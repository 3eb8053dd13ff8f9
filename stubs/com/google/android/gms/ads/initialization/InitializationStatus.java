// Stand-in for Google Mobile Ads' InitializationStatus. Callers only receive it; with no ad
// adapters here it carries nothing.
package com.google.android.gms.ads.initialization;

public final class InitializationStatus {
}
