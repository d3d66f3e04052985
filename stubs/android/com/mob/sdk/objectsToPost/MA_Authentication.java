// Stand-in for the carrier-billing SDK's authentication block of its error reports; identifies
// the app and device from the Context (no secret of any kind).
package com.mob.sdk.objectsToPost;

import android.content.Context;
import android.provider.Settings;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class MA_Authentication {

    public static JSONObject getAuthenticationObject(Context context) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("packageName", context.getPackageName());
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            // not available
        }
        map.put("deviceId", androidId == null ? "" : androidId);
        map.put("timestamp", String.valueOf(System.currentTimeMillis()));
        return new JSONObject(map);
    }
}
