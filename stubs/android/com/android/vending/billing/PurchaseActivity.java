// Stand-in for the Play Store's purchase screen; plain, answers unpaid: shows one line of text
// and finishes RESULT_CANCELED.
package com.android.vending.billing;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class PurchaseActivity extends Activity {

    public static final String MESSAGE = "Purchase page (billing stand-in): no purchase here";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(MESSAGE);
        setContentView(text);
        setResult(RESULT_CANCELED);
        finish();
    }
}
