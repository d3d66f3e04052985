// Stand-in for the carrier-billing SDK's app-info block of its error reports; built from the
// app's own PackageManager entry.
package com.mob.sdk.objectsToPost;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class MA_AppInfo {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static JSONObject getAppInfoObject(Context context) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("packageName", getPackageName(context));
        String versionName = "";
        long versionCode = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName == null ? "" : info.versionName;
            if (Build.VERSION.SDK_INT >= 28) {
                versionCode = info.getLongVersionCode();
            } else {
                versionCode = info.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // leave the defaults
        }
        map.put("versionName", versionName);
        map.put("versionCode", String.valueOf(versionCode));
        CharSequence label = context.getApplicationInfo() == null ? null
                : context.getApplicationInfo().loadLabel(context.getPackageManager());
        map.put("appName", label == null ? "" : label.toString());
        return new JSONObject(map);
    }
}
