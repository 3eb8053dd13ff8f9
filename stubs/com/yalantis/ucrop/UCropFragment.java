// Stand-in for the uCrop library's UCropFragment. Nothing here hosts a crop fragment; callers only
// use its result type.
package com.yalantis.ucrop;

import android.content.Intent;

public class UCropFragment {

    private UCropFragment() {
    }

    public static class UCropResult {
        public int mResultCode;
        public Intent mResultData;

        public UCropResult(int resultCode, Intent data) {
            mResultCode = resultCode;
            mResultData = data;
        }
    }
}
