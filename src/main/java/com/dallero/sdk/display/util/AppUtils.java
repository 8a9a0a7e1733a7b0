package com.dallero.sdk.display.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * Screen facts and date text helpers for the SDK's views and stores.
 */
public class AppUtils {

    /** Date text with any non-ASCII (e.g. Persian or Arabic) digits turned into ASCII ones. */
    public static String format(String date) {
        if (date == null) return null;
        StringBuilder sb = new StringBuilder(date.length());
        for (char c : date.toCharArray()) {
            sb.append(Character.isDigit(c) ? (char) ('0' + Character.digit(c, 10)) : c);
        }
        return sb.toString();
    }

    /** 1 for portrait, 2 for landscape (Configuration's values); portrait without an activity. */
    public static int getOrientation(Context activity) {
        if (activity == null) return Configuration.ORIENTATION_PORTRAIT;
        return activity.getResources().getConfiguration().orientation;
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static int getScreenWidthPx(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenWidthDp(Context context) {
        return (int) (metrics(context).widthPixels / metrics(context).density);
    }
}
