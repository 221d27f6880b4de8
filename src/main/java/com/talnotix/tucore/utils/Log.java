/*
 * Passes each call straight to android.util.Log with the same tag and level. Only debug, info and
 * error are offered.
 */
package com.talnotix.tucore.utils;

/**
 * The app's log, over android.util.Log.
 */
public class Log {

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        android.util.Log.i(tag, message);
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}
