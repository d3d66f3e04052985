/*
 * Reads and writes single boolean, int and string values by key. Each call fetches the
 * SharedPreferences file again, and each setter commits synchronously before returning, so a
 * getter called afterward sees the new value. Every getter returns a fixed default for a key that
 * was never written.
 */
package com.valledor.gamesbox.objects;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static helpers over one private SharedPreferences file, "GamesBoxSettings".
 */
public class PreferenceData {

    /**
     * All keys share this file. Writing an int under a key that held a boolean replaces it, and a
     * later getBooleanPref on that key throws ClassCastException.
     */
    public static final String PREFS_SETTINGS = "GamesBoxSettings";

    public static final String KEY_IS_BACK = "isBack";
    public static final String KEY_IS_OPEN_B_ACTIVITY = "isOpenBActivity";

    public static final String KEY_USERID = "userId";

    public static final String KEY_PASSWORD = "password";
    public static final String KEY_PHONENB = "phonenumber";
    public static final String KEY_LANGUAGE = "language";
    public static final String KEY_LOOKUP_RESULT = "lookup_result";
    public static final String KEY_IS_NOT_LOGIN = "isLogin";
    public static final String KEY_IS_GOOGLE_WALLET_SUBSCIBED = "isGoogleWalletSubscribed";
    public static final String KEY_IS_API_CALL = "IsApiCall";

    /**
     * commit writes to disk on the calling thread, and its boolean success result is not checked.
     */
    public static void setBooleanPref(String theKey, Context theContext, boolean value) {
        SharedPreferences pref = theContext.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(theKey, value);
        editor.commit();


    }

    /**
     * A key that was never set reads as false, the same as a stored false.
     */
    public static boolean getBooleanPref(String theKey, Context theContext) {
        SharedPreferences pref = theContext.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
        return pref.getBoolean(theKey, false);
    }

    public static void setIntPref(String theKey, Context context, int iValue) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(theKey, iValue);
        editor.commit();


    }

    /**
     * A key that was never set reads as 0, which cannot be told apart from a stored 0.
     */
    public static int getIntPref(String theKey, Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
        return pref.getInt(theKey, 0);
    }

    public static void setStringPref(String theKey, Context context, String szValue) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(theKey, szValue);
        editor.commit();


    }

    /**
     * A key that was never set reads as an empty string rather than null.
     */
    public static String getStringPref(String theKey, Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
        return pref.getString(theKey, "");
    }

}
