// Stand-in for the carrier-billing SDK's utility class: network check and the
// old-SDK-user migration flag.
package com.mob.sdk.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class MA_Utility {

    static final String OLD_SDK_USER_DATA_DONE = "oldSdkUserDataDone";

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }

    public static boolean shouldCallGetOldSdkUserData(Context context) {
        return !MA_PreferenceData.getBooleanPref(OLD_SDK_USER_DATA_DONE, context);
    }

    public static void markOldSdkUserDataDone(Context context) {
        MA_PreferenceData.setBooleanPref(OLD_SDK_USER_DATA_DONE, context, true);
    }
}
