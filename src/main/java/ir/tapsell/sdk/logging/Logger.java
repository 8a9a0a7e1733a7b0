/*
 * Writes SDK messages to logcat: log picks debug or info level by its flag, and both error
 * overloads log at error level with the throwable's stack trace attached.
 */
package ir.tapsell.sdk.logging;

import android.util.Log;

/**
 * Writes the SDK's messages to logcat.
 */
public class Logger {

    public static void log(boolean debug, String tag, String message) {
        if (debug) {
            Log.d(tag, message);
        } else {
            Log.i(tag, message);
        }
    }

    public static void error(String tag, Throwable throwable) {
        // String.valueOf turns a null message into the text "null" rather than passing null on.
        Log.e(tag, String.valueOf(throwable.getMessage()), throwable);
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }
}
