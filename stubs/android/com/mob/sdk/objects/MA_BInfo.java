// Stand-in for the carrier-billing SDK's subscription info; plain, answers unpaid: every value
// is read from the SDK's preferences, which nothing in the app writes.
package com.mob.sdk.objects;

import android.content.Context;

import com.mob.sdk.utilities.MA_PreferenceData;

public class MA_BInfo {

    private final Context context;

    private MA_BInfo(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static MA_BInfo getInstance(Context context) {
        return new MA_BInfo(context);
    }

    public void setLanguage(String language) {
        MA_PreferenceData.setStringPref("language", context, language);
    }

    public static boolean getBStatus(Context context) {
        return MA_PreferenceData.getBooleanPref("bStatus", context);
    }

    public static boolean isAppNeedsUpdate(Context context) {
        return false;
    }

    public static boolean isShowU(Context context) {
        return MA_PreferenceData.getBooleanPref("showU", context);
    }

    public static boolean isShowMyAccountDetails(Context context) {
        return MA_PreferenceData.getBooleanPref("showMyAccountDetails", context);
    }

    public static String getCorrectedPhoneNumber(Context context) {
        return MA_PreferenceData.getStringPref("MSISDN", context);
    }

    public static String getCountry(Context context) {
        return MA_PreferenceData.getStringPref("country", context);
    }

    public static String getCorrectedPLMN(Context context) {
        return MA_PreferenceData.getStringPref("plmn", context);
    }

    public static String getPinCode(Context context) {
        return MA_PreferenceData.getStringPref("pinCode", context);
    }
}
