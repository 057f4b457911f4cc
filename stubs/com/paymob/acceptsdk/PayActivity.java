// Stand-in for the PayMob Accept SDK (com.paymob.acceptsdk): BILLING STAND-IN, IT NEVER TAKES A PAYMENT.
// No payment service is reachable from this build, so PayActivity answers UNPAID: it finishes at once
// with result code 4, the declined payment. Its codes are checked against InvoiceDetailsActivity.
// onActivityResult (request code 10): 1 "User canceled!!", 0 no result code, 2 "Missing Argument == " +
// "missing_argument_value", 3 "Reason == " + "transaction_error_reason", 4 and 6 the extra "data.message"
// (declined and paid, both shown as the message the payment service sends), 5 and 7 "raw_pay_response",
// 8 "Token == " + "token" (card saved). Only a test's own call PayActivity.answerPaidForTest(true) makes it
// answer paid (result code 6, with "data.message" "Approved"). A missing or empty "payment_key" extra gives
// result code 2 with "missing_argument_value" = "payment_key". It never changes an invoice: the app only
// shows the message, and the backend stand-in takes no payment.
package com.paymob.acceptsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

    public static final int MISSING_ARGUMENT = 2;
    public static final int TRANSACTION_REJECTED = 4;
    public static final int TRANSACTION_SUCCESSFUL = 6;

    private static volatile boolean answerPaid;

    /** For tests only: true makes later payments answer paid; false (the default) answers unpaid. */
    public static void answerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        String paymentKey = getIntent() != null ? getIntent().getStringExtra("payment_key") : null;
        if (paymentKey == null || paymentKey.isEmpty()) {
            result.putExtra("missing_argument_value", "payment_key");
            setResult(MISSING_ARGUMENT, result);
        } else if (answerPaid) {
            result.putExtra("data.message", "Approved");
            setResult(TRANSACTION_SUCCESSFUL, result);
        } else {
            result.putExtra("data.message", "Declined: payments are not available in this build");
            setResult(TRANSACTION_REJECTED, result);
        }
        finish();
    }
}
