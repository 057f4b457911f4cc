// Stand-in for the PayMob Accept SDK (com.paymob.acceptsdk): shows a short toast.
package com.paymob.acceptsdk;

import android.app.Activity;
import android.widget.Toast;

public final class ToastMaker {

    private ToastMaker() {
    }

    public static void displayShortToast(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
