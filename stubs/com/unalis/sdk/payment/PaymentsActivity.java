// Stand-in for the play168 billing screen (the billing service is not rebuilt): it always answers
// unpaid (RESULT_CANCELED) and closes.
package com.unalis.sdk.payment;

import android.app.Activity;
import android.os.Bundle;

public class PaymentsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
