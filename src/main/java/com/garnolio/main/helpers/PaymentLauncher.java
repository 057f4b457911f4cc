/*
 * Starts the Paymob Accept SDK's payment screen for a result, passing the payment key and display
 * options as intent extras.
 */
package com.garnolio.main.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.garnolio.main.R;
import com.paymob.acceptsdk.PayActivity;
import com.paymob.acceptsdk.ThreeDSecureWebViewActivty;

public class PaymentLauncher {

    private Context context;
    /**
     * Stays empty until setPaymentKey runs, so set the key before calling launchPayment.
     */
    private String paymentKey = "";

    public PaymentLauncher(Context context) {
        this.context = context;
    }

    private void addCommonExtras(Intent intent) {
        intent.putExtra("payment_key", paymentKey);
        intent.putExtra("three_d_secure_activity_title", "Verification");
    }

    public void setPaymentKey(String paymentKey) {
        this.paymentKey = paymentKey;
    }

    /**
     * showAlerts drives both the alert display and the save-card option. The result returns to the
     * activity's onActivityResult with request code 10.
     */
    public void launchPayment(Activity activity, Boolean showAlerts) {
        Intent intent = new Intent(context, PayActivity.class);
        addCommonExtras(intent);
        intent.putExtra("save_card_default", false);
        intent.putExtra("show_alerts", showAlerts);
        intent.putExtra("show_save_card", showAlerts);
        intent.putExtra("theme_color", ContextCompat.getColor(context, R.color.lyve_primary));
        intent.putExtra("ActionBar", true);
        intent.putExtra("language", "en");
        activity.startActivityForResult(intent, 10);
        new Intent(context, ThreeDSecureWebViewActivty.class).putExtra("ActionBar", true);
    }
}
