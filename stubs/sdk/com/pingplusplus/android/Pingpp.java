// Stand-in for the Ping++ payment SDK: there is no payment channel here, so a payment answers "cancel" (unpaid).
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;

public class Pingpp {
    public static final int REQUEST_CODE_PAYMENT = 241;
    static String result = "cancel";

    /** Starts PaymentActivity, whose answer reaches activity.onActivityResult(REQUEST_CODE_PAYMENT, RESULT_OK, data). */
    public static void createPayment(Activity activity, String charge) {
        activity.startActivityForResult(new Intent(activity, PaymentActivity.class).putExtra("charge", charge), REQUEST_CODE_PAYMENT);
    }

    /** Test only: the pay_result later payments answer (e.g. "success"); null restores "cancel". */
    public static void setTestResult(String payResult) {
        result = payResult == null ? "cancel" : payResult;
    }
}
