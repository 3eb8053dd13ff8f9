// Stand-in for Google Mobile Ads' LoadAdError. Every load ends with one, as there is no ad server.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    /** The error every load gets here: the request went nowhere, so no ad was returned. */
    public static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL,
                "No ad was returned: there is no ad server.", "com.google.android.gms.ads");
    }
}
