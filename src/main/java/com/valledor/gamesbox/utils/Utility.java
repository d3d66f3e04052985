/*
 * Static helpers for network state, preference-backed flags and user data, premium status,
 * progress and alert dialogs, MD5 hashing, boolean flags read from a JSON object, and the app
 * language. Each getter and setter pair shares a fixed PreferenceData key, such as
 * "isOpenBActivity" for setOpenBActivity and isOpenBActivity, so changing a key on one side breaks
 * the other. setLanguage stores the language it picks, so later calls take its saved-language
 * branch.
 */
package com.valledor.gamesbox.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Window;

import com.mob.sdk.objects.MA_BInfo;
import com.valledor.gamesbox.R;
import com.valledor.gamesbox.objects.PreferenceData;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.json.JSONObject;

public class Utility {


    public static String GOOGLE_WALLET_SUBSCIPTION_ID = "gamesbox_subscription";

    public static boolean isActiveUser = true;

    public static boolean isPremium = false;

    /**
     * Returns false when the service is missing or there is no active network; a network that is
     * still connecting counts as online.
     */
    public static boolean isOnline(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    public static void setOpenBActivity(Context activity, boolean isOpenB) {
        PreferenceData.setBooleanPref("isOpenBActivity", activity, isOpenB);

    }

    public static boolean isOpenBActivity(Context activity) {
        return PreferenceData.getBooleanPref("isOpenBActivity", activity);
    }


    public static boolean isGoogleWalletSubscribed(Context activity) {
        return PreferenceData.getBooleanPref("isGoogleWalletSubscribed", activity);
    }

    public static void setGoogleWalletSubscibe(Context activity, boolean isGoogleWalletSubscibe) {
        PreferenceData.setBooleanPref("isGoogleWalletSubscribed", activity, isGoogleWalletSubscibe);

    }


    /**
     * The inverse of isOpenBActivity.
     */
    public static boolean isOrganic(Context activity) {
        if (isOpenBActivity(activity))
            return false;
        else
            return true;
    }

    /**
     * The stored wallet flag wins; otherwise MA_BInfo.getBStatus decides, and it is called a
     * second time only for the log line. Any exception yields false.
     */
    public static boolean isUserPremium(Context activity) {

        try {
            if (isGoogleWalletSubscribed(activity))
                return true;
            else if (MA_BInfo.getBStatus(activity)) {
                Logcat.e("Utility", "getBStatus :" + MA_BInfo.getBStatus(activity));

                return true;
            } else
                return false;
        } catch (Exception e) {
            return false;
        }
    }

    public static void setLookUpResult(Context activity, String lookup_respons) {
        PreferenceData.setStringPref("lookup_result", activity, lookup_respons);
    }

    public static String getLookupResult(Context activity) {
        return PreferenceData.getStringPref("lookup_result", activity);
    }

    /**
     * requestWindowFeature has to come before setContentView, because Android rejects feature
     * requests once content is added. The transparent background leaves only the view_progress
     * layout visible. Because the dialog is not cancelable, Back cannot close it, so callers must
     * dismiss it through removeDialog.
     */
    public static Dialog createDialog(Context mContext) {
        Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.view_progress);
        dialog.setCancelable(false);
        return dialog;
    }


    /**
     * Does nothing for a null or hidden dialog, so it can be called more than once on the same
     * dialog.
     */
    public static void removeDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Masking with 0xFF stops sign extension: byte -1 gives "ff" rather than "ffffffff". Byte 10
     * gives "a", which is padded to "0a", so the result is 32 lowercase hex characters. getBytes
     * uses the platform default charset. A null input throws, and a missing MD5 algorithm returns
     * "".
     */
    public static final String getMD5Hash(String input)
    {

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(input.getBytes());
            byte[] digest = md.digest();
            StringBuilder builder = new StringBuilder();
            for (byte b : digest)
            {
                String hex = Integer.toHexString(0xFF & b);
                while (hex.length() < 2) hex = "0" + hex;
                builder.append(hex);
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * These accessors read and write the "password", "phonenumber" and "userId" keys; a getter
     * with no saved value returns whatever default PreferenceData uses.
     */
    public static String getPassword(Context mContext) {

        return  PreferenceData.getStringPref("password",mContext);
    }
    public static void savePassword(Context mContext,String pass) {
        PreferenceData.setStringPref("password",mContext,pass);

    }
    public static void savePhoneNumber(Context mContext,String phoneNumber) {
        PreferenceData.setStringPref("phonenumber",mContext,phoneNumber);

    }
    public static String getPhoneNumber(Context mContext) {
        return PreferenceData.getStringPref("phonenumber",mContext);
    }
    public static void saveUserId(Context mContext,int id) {
        PreferenceData.setIntPref("userId",mContext,id);
    }
    public static int getUserId(Context mContext) {
        return PreferenceData.getIntPref("userId",mContext);
    }
    /**
     * An empty title skips the title bar, and a null title throws on length(). The OK button has
     * no listener, so it only closes the dialog. The context must be able to show a window, such
     * as an Activity.
     */
    public static void alert(Context mContext, String title,
                             String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        if (title.length() != 0)
            builder.setTitle(title);

        builder.setMessage(message);

        builder.setNeutralButton(mContext.getString(R.string.ok), null);
        AlertDialog dialog = builder.create();
        dialog.show();

    }
    /**
     * Defaults to true. Only "false" in any case turns it off, and toString lets both a JSON
     * boolean false and the string "FALSE" match. A null object, a missing key or any other value
     * keep true.
     */
    public static boolean getFireAD(JSONObject b_values) {
        boolean fireAd = true;

        try {
            if (b_values != null && b_values.has("firead")) {

                String firead = b_values.get("firead").toString();
                if (firead.equalsIgnoreCase("false"))
                    fireAd = false;
            }
        } catch (Exception e) {
            return fireAd;
        }
        return fireAd;
    }

    /**
     * Mirrors getFireAD with the opposite default: false unless "showLogs" reads "true" ignoring
     * case.
     */
    public static boolean getShowLogs(JSONObject b_values) {
        boolean showLogs = false;

        try {
            if (b_values != null && b_values.has("showLogs")) {

                String firead = b_values.get("showLogs").toString();
                if (firead.equalsIgnoreCase("true"))
                    showLogs = true;
            }
        } catch (Exception e) {
            return showLogs;
        }
        return showLogs;
    }

    /**
     * A saved non-empty language is applied directly. Otherwise the device locale picks one of the
     * codes below, which is applied and saved, so later calls keep it even if the device locale
     * changes. setLocale is used on API 17 and up, and the older locale field below that.
     * updateConfiguration changes only this context's Resources. Any exception is logged and
     * otherwise ignored.
     */
    public static void setLanguage(Context context) {

        try {
            String lang = PreferenceData.getStringPref("language", context);
            if (lang != null && lang.length() > 0) {
                Locale myLocale = new Locale(lang);
                Resources res = context.getResources();
                DisplayMetrics dm = res.getDisplayMetrics();
                Configuration conf = res.getConfiguration();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    conf.setLocale(myLocale);
                } else {
                    conf.locale = myLocale;
                }
                res.updateConfiguration(conf, dm);
            } else {

                Locale locale = Locale.getDefault();
                // Locale.toString gives forms such as "nl_NL", so startsWith compares only the
                // language prefix. The codes are checked in order, and any other prefix falls
                // through to "en".
                String def_langcode = locale.toString();
                if (def_langcode.startsWith("el")) {
                    Locale myLocale = new Locale("el");
                    Resources res = context.getResources();
                    DisplayMetrics dm = res.getDisplayMetrics();
                    Configuration conf = res.getConfiguration();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        conf.setLocale(myLocale);
                    } else {
                        conf.locale = myLocale;
                    }
                    res.updateConfiguration(conf, dm);
                    PreferenceData.setStringPref("language", context, "el");
                } else if (def_langcode.startsWith("nl")) {
                    Locale myLocale = new Locale("nl");
                    Resources res = context.getResources();
                    DisplayMetrics dm = res.getDisplayMetrics();
                    Configuration conf = res.getConfiguration();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        conf.setLocale(myLocale);
                    } else {
                        conf.locale = myLocale;
                    }
                    res.updateConfiguration(conf, dm);
                    PreferenceData.setStringPref("language", context, "nl");
                } else if (def_langcode.startsWith("it")) {
                    Locale myLocale = new Locale("it");
                    Resources res = context.getResources();
                    DisplayMetrics dm = res.getDisplayMetrics();
                    Configuration conf = res.getConfiguration();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        conf.setLocale(myLocale);
                    } else {
                        conf.locale = myLocale;
                    }
                    res.updateConfiguration(conf, dm);
                    PreferenceData.setStringPref("language", context, "it");
                } else if (def_langcode.startsWith("sv")) {
                    Locale myLocale = new Locale("sv");
                    Resources res = context.getResources();
                    DisplayMetrics dm = res.getDisplayMetrics();
                    Configuration conf = res.getConfiguration();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        conf.setLocale(myLocale);
                    } else {
                        conf.locale = myLocale;
                    }
                    res.updateConfiguration(conf, dm);
                    PreferenceData.setStringPref("language", context, "sv");
                } else if (def_langcode.startsWith("ga")) {
                    Locale myLocale = new Locale("ga");
                    Resources res = context.getResources();
                    DisplayMetrics dm = res.getDisplayMetrics();
                    Configuration conf = res.getConfiguration();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        conf.setLocale(myLocale);
                    } else {
                        conf.locale = myLocale;
                    }
                    res.updateConfiguration(conf, dm);
                    PreferenceData.setStringPref("language", context, "ga");
                } else {
                    Locale myLocale = new Locale("en");
                    Resources res = context.getResources();
                    DisplayMetrics dm = res.getDisplayMetrics();
                    Configuration conf = res.getConfiguration();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        conf.setLocale(myLocale);
                    } else {
                        conf.locale = myLocale;
                    }
                    res.updateConfiguration(conf, dm);
                    PreferenceData.setStringPref("language", context, "en");
                }

            }
        } catch (Exception e) {
            Logcat.e("Utility", "setLocal Exception :" + e.toString());

        }


    }


}
