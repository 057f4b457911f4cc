// Stand-in for the PayMob Accept SDK (com.paymob.acceptsdk): the 3-D Secure page (the SDK's spelling).
// BILLING STAND-IN: there is no card issuer to verify with, so it finishes at once with RESULT_CANCELED.
package com.paymob.acceptsdk;

import android.app.Activity;
import android.os.Bundle;

public class ThreeDSecureWebViewActivty extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
