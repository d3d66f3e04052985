/*
 * Wraps android.util.Log so that each level prints only while the static ALLOW_LOG flag is true.
 */
package com.valledor.gamesbox.utils;

import android.util.Log;

public class Logcat {

    /**
     * An uninitialised static boolean, so it starts false and nothing is logged until code sets
     * it.
     */
    public static boolean ALLOW_LOG;

    public static void e(String tag, String msg) {
        if (ALLOW_LOG) {
            Log.e(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (ALLOW_LOG) {
            Log.d(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (ALLOW_LOG) {
            Log.v(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (ALLOW_LOG) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (ALLOW_LOG) {
            Log.w(tag, msg);
        }
    }

    public static void wtf(String tag, String msg) {
        if (ALLOW_LOG) {
            Log.wtf(tag, msg);
        }
    }


}
