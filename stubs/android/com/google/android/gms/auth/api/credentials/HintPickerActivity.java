// Stand-in for the Play-services phone-number hint picker; plain: no number is known, so it
// finishes RESULT_CANCELED at once.
package com.google.android.gms.auth.api.credentials;

import android.app.Activity;
import android.os.Bundle;

public class HintPickerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
