package com.dallero.sdk.util;

import android.util.Log;

/**
 * The SDK's log: every message goes to logcat under one tag; the int argument is the
 * android.util.Log priority (2 verbose ... 6 error), and levels below 2 count as debug.
 */
public class Logger {
    private static final String TAG = "DalleroSdk";

    public static void debug(String message) {
        debugAt(message, Log.DEBUG);
    }

    public static void debug(String message, int level) {
        debugAt(message, level);
    }

    public static void debugAt(String message, int level) {
        Log.println(Math.max(Log.DEBUG, Math.min(level, Log.ASSERT)), TAG, String.valueOf(message));
    }

    public static void log(String message) {
        debugAt(message, Log.INFO);
    }

    public static void log(String message, int level) {
        debugAt(message, level);
    }

    public static void logAt(String message, int level) {
        debugAt(message, level);
    }

    public static void error(String message, int level) {
        debugAt(message, Math.max(level, Log.ERROR));
    }

    public static void logError(String message, int level) {
        error(message, level);
    }
}
