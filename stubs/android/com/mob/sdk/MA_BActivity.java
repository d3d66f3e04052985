// Stand-in for the carrier-billing SDK's subscription page; plain, answers unpaid: shows one
// line of text and finishes RESULT_CANCELED.
package com.mob.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class MA_BActivity extends Activity {

    public static final String MESSAGE = "Subscription page (billing stand-in): no purchase here";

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
