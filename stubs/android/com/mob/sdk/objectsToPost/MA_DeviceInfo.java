// Stand-in for the carrier-billing SDK's device-info helper: android.os.Build fields, the
// configuration locale's country and the network operator (PLMN).
package com.mob.sdk.objectsToPost;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class MA_DeviceInfo {

    private static Locale getLocale(Context context) {
        Configuration config = context.getResources().getConfiguration();
        Locale locale = null;
        if (Build.VERSION.SDK_INT >= 24) {
            if (!config.getLocales().isEmpty()) {
                locale = config.getLocales().get(0);
            }
        } else {
            locale = config.locale;
        }
        return locale != null ? locale : Locale.getDefault();
    }

    public static String getCountryFromLocale(Context context) {
        String country = getLocale(context).getCountry();
        return country == null ? "" : country;
    }

    public static String getPLMN(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "";
            }
            String operator = tm.getNetworkOperator();
            return operator == null ? "" : operator;
        } catch (Exception e) {
            return "";
        }
    }

    public static JSONObject getDeviceInfoObject(Context context) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("manufacturer", nonNull(Build.MANUFACTURER));
        map.put("brand", nonNull(Build.BRAND));
        map.put("model", nonNull(Build.MODEL));
        map.put("device", nonNull(Build.DEVICE));
        map.put("product", nonNull(Build.PRODUCT));
        map.put("osVersion", nonNull(Build.VERSION.RELEASE));
        map.put("sdkInt", String.valueOf(Build.VERSION.SDK_INT));
        Locale locale = getLocale(context);
        map.put("language", nonNull(locale.getLanguage()));
        map.put("country", getCountryFromLocale(context));
        map.put("plmn", getPLMN(context));
        return new JSONObject(map);
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
