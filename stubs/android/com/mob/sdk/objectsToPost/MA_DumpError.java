// Stand-in for the carrier-billing SDK's dump-error block of its error reports; holds the
// arguments MA_JSONParser passes.
package com.mob.sdk.objectsToPost;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class MA_DumpError {

    public static JSONObject getDumpErrorObject(String packageName, String isBroadcastDone, String isInstallDone,
                                                String contentType, String method, String responseCode,
                                                String error, String csMethodName, String encryptedEncodedString,
                                                String json) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("packageName", nonNull(packageName));
        map.put("isBroadcastDone", nonNull(isBroadcastDone));
        map.put("isInstallDone", nonNull(isInstallDone));
        map.put("contentType", nonNull(contentType));
        map.put("method", nonNull(method));
        map.put("responseCode", nonNull(responseCode));
        map.put("error", nonNull(error));
        map.put("csMethodName", nonNull(csMethodName));
        map.put("encryptedEncodedString", nonNull(encryptedEncodedString));
        map.put("json", nonNull(json));
        map.put("timestamp", String.valueOf(System.currentTimeMillis()));
        return new JSONObject(map);
    }

    public static JSONObject getDumpErrorObjectForException(String contentType, String method, String responseCode,
                                                            String exceptionString, String packageName,
                                                            String exceptionMethod, String exception,
                                                            String errorType) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("contentType", nonNull(contentType));
        map.put("method", nonNull(method));
        map.put("responseCode", nonNull(responseCode));
        map.put("exceptionString", nonNull(exceptionString));
        map.put("packageName", nonNull(packageName));
        map.put("exceptionMethod", nonNull(exceptionMethod));
        map.put("exception", nonNull(exception));
        map.put("errorType", nonNull(errorType));
        map.put("timestamp", String.valueOf(System.currentTimeMillis()));
        return new JSONObject(map);
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
