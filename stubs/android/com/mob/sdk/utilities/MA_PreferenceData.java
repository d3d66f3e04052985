// Stand-in for the carrier-billing SDK's preference helper; stores values in the SDK's
// own private SharedPreferences file "MA_SDK_Prefs".
package com.mob.sdk.utilities;

import android.content.Context;
import android.content.SharedPreferences;

public class MA_PreferenceData {

    public static final String PREFS_NAME = "MA_SDK_Prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void setBooleanPref(String key, Context context, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBooleanPref(String key, Context context) {
        return prefs(context).getBoolean(key, false);
    }

    public static void setStringPref(String key, Context context, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getStringPref(String key, Context context) {
        return prefs(context).getString(key, "");
    }
}
