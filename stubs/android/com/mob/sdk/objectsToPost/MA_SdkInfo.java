// Stand-in for the carrier-billing SDK's sdk-info block of its error reports; reports this
// stand-in and the settings stored by MobiboxConfig.
package com.mob.sdk.objectsToPost;

import android.content.Context;

import com.mob.sdk.utilities.MA_PreferenceData;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class MA_SdkInfo {

    public static final String SDK_NAME = "billing-sdk-stand-in";
    public static final String SDK_VERSION = "1.0";

    public static JSONObject getSDKInfoObject(Context context) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("sdkName", SDK_NAME);
        map.put("sdkVersion", SDK_VERSION);
        map.put("language", MA_PreferenceData.getStringPref("language", context));
        map.put("showLogs", String.valueOf(MA_PreferenceData.getBooleanPref("showLogs", context)));
        map.put("fireAd", String.valueOf(MA_PreferenceData.getBooleanPref("fireAd", context)));
        return new JSONObject(map);
    }
}
