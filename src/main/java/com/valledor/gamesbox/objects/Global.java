/*
 * Holds app-wide constants: numeric activity-type codes, server endpoint URLs, locale language
 * codes and string keys that name game lists. Nothing here is computed, and callers read the
 * values directly.
 */
package com.valledor.gamesbox.objects;

public class Global {
    // Activity types
    public static final int VIEWED_TYPE = 1;
    /**
     * The four activity codes take the values 1 to 4 but are declared out of numeric order.
     */
    public static final int UNV_TYPE = 4;
    public static final int FAV_TYPE = 3;
    public static final int PLAYED_TYPE = 2;
    // URLs
    public static final String SERVER_PATH = "https://api.appserver.example/gamesbox/Apis/";
    /**
     * Each endpoint repeats the host and path of SERVER_PATH in full rather than building on it,
     * so a change of host must be made in every string.
     */
    public static final String CONTENT_PATH = "https://api.appserver.example/gamesbox/Apis/getContent?apisource=0&packageid=com.valledor.gamesbox&platformId=0";
    /**
     * URLs that end in "&" or "?" expect callers to append more query parameters directly; the
     * others are complete as written.
     */
    public static final String SIGNIN_SIGNUP = "https://api.appserver.example/gamesbox/Apis/Login?apisource=0&packageid=com.valledor.gamesbox&platformId=0&";
    public static final String UPDATE_PASSWORD = "https://api.appserver.example/gamesbox/Apis/UpdatePassword?apisource=0&packageid=com.valledor.gamesbox&platformId=0";
    public static final String FORGET_PASSWORD_URL = "https://api.appserver.example/gamesbox/Apis/ForgetPassword?apisource=0&packageid=com.valledor.gamesbox&platformId=0&";
    public static final String ADD_USER_ACTIVITY_URL = "https://api.appserver.example/gamesbox/Apis/AddUserActivity?platformId=0&";
    public static final String RATING_URL = "https://api.appserver.example/gamesbox/Apis/RateContent?apisource=0&packageid=com.valledor.gamesbox&platformId=0&";
    public static final String PHONE_VERIFICATION = "https://api.appserver.example/gamesbox/Apis/InAppPhoneNumberVerification?";
    // Locale Languages
    public static final String LOCALE_ENGLISH = "en";
    public static final String LOCALE_IRISH = "ga";
    public static final String LOCALE_GREEK = "el";
    public static final String LOCALE_ITALIAN = "it";
    public static final String LOCALE_DUTCH = "nl";
    public static final String LOCALE_SWEDISH = "sv";


    /**
     * List keys come in pairs, a base key and an "all" variant, such as "topnew" and "topnewall";
     * KEY_ALLRATE and KEY_ALLFAV are upper-case and have no pair.
     */
    public static final String KEY_TOPNEW = "topnew";
    public static final String KEY_TOPNEWALL = "topnewall";
    public static final String KEY_ALLRATE = "ALLRAT";
    public static final String KEY_ALLFAV = "ALLFAV";
    public static final String KEY_TOPRATE = "toprate";
    public static final String KEY_TOPRATEALL = "toprateall";
    public static final String KEY_TOPPLAYED= "topplayed";
    public static final String KEY_TOPPLAYEDALL= "topplayedall";
    public static final String KEY_ALL = "allgame";
    public static final String KEY_ALLALL = "allgameall";
    public static final int KEY_MAXITEMS = 10;
}
