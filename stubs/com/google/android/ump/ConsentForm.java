// Stand-in for UMP's ConsentForm. Only its dismissal listener is used: no form is ever shown here.
package com.google.android.ump;

public final class ConsentForm {

    private ConsentForm() {
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
