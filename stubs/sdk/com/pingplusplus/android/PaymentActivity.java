// Stand-in for Ping++'s PaymentActivity: answers at once with pay_result (see Pingpp) and finishes, showing nothing.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("pay_result", Pingpp.result));
        finish();
    }
}
