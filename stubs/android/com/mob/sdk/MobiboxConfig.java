// Stand-in for the carrier-billing SDK's configuration entry point; stores the settings in the
// SDK's own preferences.
package com.mob.sdk;

import android.content.Context;

import com.mob.sdk.utilities.MA_PreferenceData;

public class MobiboxConfig {

    public MobiboxConfig(Context context, boolean showLogs, String language, boolean fireAd) {
        MA_PreferenceData.setBooleanPref("showLogs", context, showLogs);
        MA_PreferenceData.setStringPref("language", context, language);
        MA_PreferenceData.setBooleanPref("fireAd", context, fireAd);
    }
}
