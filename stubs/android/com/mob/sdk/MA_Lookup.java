// Stand-in for the carrier-billing SDK's subscription lookup; plain: answers 0 only when the
// stored "bStatus" is true, else 2 (not subscribed).
package com.mob.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.mob.sdk.interfaces.MA_OnLookUp;
import com.mob.sdk.objects.MA_BInfo;

public class MA_Lookup {

    public static final int STATUS_ACTIVE = 0;
    public static final int STATUS_NOT_SUBSCRIBED = 2;

    private final Activity activity;

    public MA_Lookup(Activity activity) {
        this.activity = activity;
    }

    public void LookUpUserStatus(final MA_OnLookUp listener) {
        final int status = MA_BInfo.getBStatus(activity) ? STATUS_ACTIVE : STATUS_NOT_SUBSCRIBED;
        final String msisdn = MA_BInfo.getCorrectedPhoneNumber(activity);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.lookupResult(status, msisdn, false, msisdn, "");
                }
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // nothing more to do: the stand-in never starts an activity of its own
    }
}
