// Stand-in for the carrier-billing SDK's old-SDK user-data migration; marks the migration done
// and answers on the main thread.
package com.mob.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mob.sdk.interfaces.MA_OnGetOldSdkUserData;
import com.mob.sdk.utilities.MA_Utility;

public class MA_GetOldUserData {

    private final Activity activity;

    public MA_GetOldUserData(Activity activity) {
        this.activity = activity;
    }

    public void GetOldSdkUserData(final MA_OnGetOldSdkUserData listener) {
        MA_Utility.markOldSdkUserDataDone(activity);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.getOldSdkUserDataResult();
                }
            }
        });
    }
}
