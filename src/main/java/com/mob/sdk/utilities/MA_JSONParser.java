/*
 * Performs blocking HTTP calls with OkHttp, turns the answers into JSONObject values and reports
 * failures to an error-dump endpoint. Each request method builds a fresh client with 60-second
 * connect, read and write timeouts, so calls share no connection state; the only shared state is
 * the lazily created instance. Both getJSONFromUrl variants run three stages (execute, read body,
 * parse) and pass the URL, body and status code to SendError when a stage throws or the code is
 * not 200. SendError and SendExceptionError serialise a map of descriptor objects and POST it
 * through getJSONFromUrlWithoutEncoding, which only logs its own failures, so a failing report
 * does not trigger another report. Every call blocks the calling thread, so Android callers must
 * run it off the main thread.
 */
package com.mob.sdk.utilities;

import android.content.Context;

import com.mob.sdk.objectsToPost.MA_AppInfo;
import com.mob.sdk.objectsToPost.MA_Authentication;
import com.mob.sdk.objectsToPost.MA_DeviceInfo;
import com.mob.sdk.objectsToPost.MA_DumpError;
import com.mob.sdk.objectsToPost.MA_SdkInfo;
import com.valledor.gamesbox.utils.Logcat;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class MA_JSONParser {
    private static String TAG = MA_JSONParser.class.getSimpleName();

    private static MA_JSONParser parserObject;

    /**
     * Creates the instance on the first call and returns that same object afterwards; the class
     * keeps its default public constructor, so other instances can still be made with new.
     */
    public static MA_JSONParser getInstance() {
        if (parserObject != null) {
        } else {
            parserObject = new MA_JSONParser();
        }
        return parserObject;
    }

    /**
     * Sends the caller's body with PUT, with the User-Agent taken from the http.agent system
     * property; the caller receives the open Response and is responsible for reading or closing
     * its body.
     */
    public Response getResponseFromUrl(String url, RequestBody jsonPostBody) throws IOException {

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS).build();
        Request request = new Request.Builder()
                .addHeader("User-Agent", System.getProperty("http.agent"))
                .url(url)
                .put(jsonPostBody)
                .build();
        Response response = client.newCall(request).execute();
        return response;
    }

    /**
     * Sends a GET and returns null when the call or the body read throws, or when the body is not
     * JSON. A non-200 answer that parses is still returned after being reported, so a 500 with
     * body {"error":1} reaches the caller and is also reported with code 500 and an empty error
     * text.
     */
    public JSONObject getJSONFromUrl(String packageName, Context context, String url) {

        String json = "";
        JSONObject jObj = null;
        Response response;
        int responseCode;
        // Reports carry only the part before '?', so the query parameters of the request are not
        // copied into the error dump.
        String reportedUrl = withoutQuery(url);
        try {
            // No Response exists when this throws, so the report below uses code 0 and json is
            // still the empty string.
            response = getResponseFromUrl(url);
            responseCode = response.code();
        } catch (Exception e) {
            Logcat.e(TAG, "error in api call: " + e.toString());
            SendError(packageName, context, reportedUrl, "", json, 0, e.toString());
            return null;
        }

        try {
            // The body can be read only once, so its text is kept in json and used for both
            // logging and parsing.
            json = (response.body().string());
        } catch (Exception e) {
            Logcat.e(TAG, "error in api call: " + e.toString());
            SendError(packageName, context, reportedUrl, "", json, responseCode, e.toString());
            return null;
        }

        // try parse the string to a JSON object; a password in the answer is kept out of the log
        try {
            // For example "password" : "abc" is logged as "password":"***", while the unmasked
            // text is what gets parsed.
            Logcat.e(TAG, "result: " + json.replaceAll("\"password\"\\s*:\\s*\"[^\"]*\"", "\"password\":\"***\""));
            jObj = new JSONObject(json);
            // Parsing happens before the status check, so a non-JSON error page is reported once
            // through the catch below with the parse exception text rather than here.
            if (responseCode != 200) {
                SendError(packageName, context, reportedUrl, "", json, responseCode, "");
            }
            return jObj;
        } catch (Exception e) {
            Logcat.e(TAG, "error in api call: " + e.toString());
            SendError(packageName, context, reportedUrl, "", json, responseCode, e.toString());
        }

        // Reached only after a parse failure, so null is returned.
        return jObj;
    }

    private static String withoutQuery(String url) {
        if (url == null) {
            return null;
        }
        int queryStart = url.indexOf('?');
        return queryStart >= 0 ? url.substring(0, queryStart) : url;
    }

    /**
     * Same as the PUT overload but sends a bodyless GET.
     */
    public Response getResponseFromUrl(String url) throws IOException {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS).build();
        Request request = new Request.Builder()
                .addHeader("User-Agent", System.getProperty("http.agent"))
                .url(url)
                .build();
        Response response = client.newCall(request).execute();
        return response;
    }

    /**
     * Returns the body text without checking the status code, so an error page comes back as an
     * ordinary string.
     */
    public String getStringFromUrl(String url) throws IOException {

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS).build();
        Request request = new Request.Builder()
                .addHeader("User-Agent", System.getProperty("http.agent"))
                .url(url)
                .build();
        Response response = client.newCall(request).execute();
        return response.body().string();
    }

    /**
     * Posts the text unchanged through the String-body POST overload; any failure in the call, the
     * read or the parse results in null with only a log line, which is why the error reporters use
     * it.
     */
    public JSONObject getJSONFromUrlWithoutEncoding(Context context, String csMethodName, String beforeEncrypting) {

        String json = "";
        Response response = null;
        JSONObject jObj = null;
        try {
            response = getResponseFromUrl(csMethodName, beforeEncrypting);
            json = (response.body().string());
            Logcat.e(TAG, "result: " + json);

            // try parse the string to a JSON object
            jObj = new JSONObject(json);
        } catch (Exception e) {
            Logcat.e(TAG, "error in api call: " + e.toString());
            jObj = null;
        }

        return jObj;
    }

    /**
     * Encrypts the body, URL-encodes it and POSTs it, then follows the same three-stage reporting
     * as the GET variant, except that reports carry the full URL and the encoded body that was
     * sent.
     */
    public JSONObject getJSONFromUrl(String packageName, Context context, String csMethodName, String beforeEncrypting) {

        String encryptionKey = "YOUR_ENCRYPTION_KEY";
        String json = "";
        String afterEncrypting = "";
        JSONObject jObj = null;
        Response response;
        int responseCode;

        // Encrypting the request body...
        try {
            // If encryption throws, afterEncrypting stays the empty string and the request still
            // goes out with that empty body.
            afterEncrypting = Cryptography_Android.Encrypt(beforeEncrypting, encryptionKey);
        } catch (Exception e) {
            Logcat.e(TAG, "error in encryption: " + e.toString());
        }

        // Form-encodes the ciphertext so characters such as '+', '/' and '=' survive as %2B, %2F
        // and %3D.
        String encryptedEncodedString = URLEncoder.encode(afterEncrypting);
        Logcat.e(TAG, "encryptedEncodedString: " + encryptedEncodedString);

        try {
            // The elapsed time covers only execute(), not the body read that follows.
            long startTime = System.currentTimeMillis();
            response = getResponseFromUrl(csMethodName, encryptedEncodedString);
            long endTime = System.currentTimeMillis();
            long totalTime = (endTime - startTime);
            Logcat.e(TAG, "Total elapsed http request/response time in milliseconds: " + totalTime);
            responseCode = response.code();
        } catch (Exception e) {
            Logcat.e(TAG, "error in api call: " + e.toString());
            SendError(packageName, context, csMethodName, encryptedEncodedString, json, 0, e.toString());
            return null;
        }

        try {
            json = (response.body().string());
        } catch (Exception e) {
            Logcat.e(TAG, "error in api call: " + e.toString());
            SendError(packageName, context, csMethodName, encryptedEncodedString, json, responseCode, e.toString());
            return null;
        }

        // try parse the string to a JSON object
        try {
            Logcat.e(TAG, "result: " + json);
            jObj = new JSONObject(json);
            // As in the GET variant, a parsed non-200 answer is reported and still returned to the
            // caller.
            if (responseCode != 200) {
                SendError(packageName, context, csMethodName, encryptedEncodedString, json, responseCode, "");
            }
            return jObj;
        } catch (Exception e) {
            Logcat.e(TAG, "error in api call: " + e.toString());
            SendError(packageName, context, csMethodName, encryptedEncodedString, json, responseCode, e.toString());
        }

        // Only reached after a parse failure, so the result is null.
        return jObj;
    }

    /**
     * Sends the string with POST as "application/text; charset=utf-8"; unlike the GET and PUT
     * methods it adds no User-Agent header.
     */
    public Response getResponseFromUrl(String url, String jsonPostBody) throws IOException {

        final MediaType JSON = MediaType.parse("application/text; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, jsonPostBody);
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS).build();
        Request request = new Request.Builder()
                .method("POST", body)
                .url(url)
                .build();
        Response response = client.newCall(request).execute();
        return response;
    }

    /**
     * Same request as the POST overload above but returns the body text, whatever the status code.
     */
    public String getStringFromUrl(String url, String jsonPostBody) throws IOException {

        final MediaType JSON = MediaType.parse("application/text; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, jsonPostBody);
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS).build();
        Request request = new Request.Builder()
                .method("POST", body)
                .url(url)
                .build();
        Response response = client.newCall(request).execute();
        return response.body().string();
    }

    /**
     * Only logs when offline; otherwise it builds authentication, SDK, device and app objects plus
     * a dump record of the package name, two stored flags, fixed content type and method, the
     * code, error text, URL, sent body and received body. Any exception while building or sending
     * is logged and swallowed, so callers never see a failure caused by reporting.
     */
    public static void SendError(String packageName, Context context, String csMethodName, String encryptedEncodedString, String json, int responseCode, String error) {

        if (MA_Utility.isOnline(context)) {
            try {

                Map<String, Object> mainObject = new HashMap<>();
                mainObject.put("authentication", MA_Authentication.getAuthenticationObject(context));
                mainObject.put("sdkInfo", MA_SdkInfo.getSDKInfoObject(context));
                mainObject.put("deviceInfo", MA_DeviceInfo.getDeviceInfoObject(context));
                mainObject.put("appInfo", MA_AppInfo.getAppInfoObject(context));
                // Appending "" turns the stored booleans into "true" or "false", and the code into
                // text such as "500" or "0".
                mainObject.put("dumpErrorInfo", MA_DumpError.getDumpErrorObject(packageName, MA_PreferenceData.getBooleanPref("isBroadcastDone", context) + "",
                        MA_PreferenceData.getBooleanPref("isInstallDone", context) + "",
                        "application/text",
                        "POST",
                        responseCode + "",
                        error,
                        csMethodName,
                        encryptedEncodedString,
                        json));
                JSONObject jsonToPost = new JSONObject(mainObject);
                Logcat.e(TAG, "jsonToPost.toString() : " + jsonToPost.toString());

                String beforeEncrypting = jsonToPost.toString();
                Logcat.e(TAG, "beforeEncrypting: " + beforeEncrypting);

                MA_JSONParser jsonParser = MA_JSONParser.getInstance();
                try {
                    // The dump is posted synchronously on the caller's thread, so a failed request
                    // in getJSONFromUrl can wait through another set of 60-second timeouts before
                    // it returns null.
                    jsonParser.getJSONFromUrlWithoutEncoding(context, "https://errors.api.example/production/DumpErrors?", beforeEncrypting);
                } catch (Exception e) {
                    Logcat.e(TAG, "error: " + e.toString());
                }
            } catch (Exception e) {
                Logcat.e(TAG, "Error Dump: " + e.toString());
            }
        } else {
            Logcat.e(TAG, "SendError: no internet cnx");
        }
    }

    /**
     * Same flow as SendError but without device information; the dump record comes from
     * getDumpErrorObjectForException and always carries the fixed label "MA_DeviceInfo_Exception".
     * Unlike SendError, the context comes first in the parameter list.
     */
    public static void SendExceptionError(Context context, String packageName, String exceptionMethod, String eException, int responseCode, String exception_string) {

        if (MA_Utility.isOnline(context)) {
            try {

                Map<String, Object> mainObject = new HashMap<>();
                mainObject.put("authentication", MA_Authentication.getAuthenticationObject(context));
                mainObject.put("sdkInfo", MA_SdkInfo.getSDKInfoObject(context));
                mainObject.put("appInfo", MA_AppInfo.getAppInfoObject(context));
                mainObject.put("dumpErrorInfo", MA_DumpError.getDumpErrorObjectForException(
                        "application/text",
                        "POST",
                        responseCode + "",
                        exception_string,
                        packageName,
                        exceptionMethod,
                        eException,
                        "MA_DeviceInfo_Exception"));
                JSONObject jsonToPost = new JSONObject(mainObject);
                Logcat.e(TAG, "jsonToPost.toString() : " + jsonToPost.toString());

                String beforeEncrypting = jsonToPost.toString();
                Logcat.e(TAG, "beforeEncrypting: " + beforeEncrypting);

                MA_JSONParser jsonParser = MA_JSONParser.getInstance();
                try {
                    jsonParser.getJSONFromUrlWithoutEncoding(context, "https://errors.api.example/production/DumpErrors?", beforeEncrypting);
                } catch (Exception e) {
                    Logcat.e(TAG, "error: " + e.toString());
                }
            } catch (Exception e) {
                Logcat.e(TAG, "Error Dump: " + e.toString());
            }
        } else {
            Logcat.e(TAG, "SendError: no internet cnx");
        }
    }
}
