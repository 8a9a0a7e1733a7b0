/*
 * Stateless static helpers: a blank-text check, a permission check, error logging through a fresh
 * ErrorReporter, whole-unit spans between two Dates, display unit conversion and
 * drawable-to-bitmap rendering. The span methods all build on secondsBetween, so they truncate
 * toward zero and turn negative when end precedes start.
 */
package com.dallero.sdk.Ha;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import java.util.Date;

/**
 * Small helpers shared by the SDK: text, permission, time spans, units and error logging.
 */
public class SdkUtils {

    public static boolean isEmpty(String text) {
        // Whitespace-only text counts as empty, as does null.
        return text == null || text.trim().length() == 0;
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void logError(Context context, Throwable e, String tag, String method) {
        // Builds a new ErrorReporter on each call.
        ErrorReporter.create(context).report(e, tag, method);
    }

    public static long secondsBetween(Date start, Date end) {
        return (end.getTime() - start.getTime()) / 1000;
    }

    public static long minutesBetween(Date start, Date end) {
        return secondsBetween(start, end) / 60;
    }

    /** The span as {days, hours, minutes, seconds}, each field the remainder below the one before. */
    public static long[] dateDiffFields(Date start, Date end) {
        long seconds = secondsBetween(start, end);
        // Example: 90061 s gives {1, 1, 1, 1}: 90061 / 86400 is 1 day, the 3661 s left is 1 hour,
        // and the 61 s left is 1 minute and 1 second.
        return new long[]{seconds / 86400, seconds % 86400 / 3600, seconds % 3600 / 60, seconds % 60};
    }

    /** The span as {minutes, hours, days}, each counted whole. */
    public static int[] timeBetween(Date start, Date end) {
        long minutes = minutesBetween(start, end);
        // Unlike dateDiffFields, these are totals rather than remainders: 1500 minutes gives
        // {1500, 25, 1}.
        return new int[]{(int) minutes, (int) (minutes / 60), (int) (minutes / 1440)};
    }

    public static float dpToPx(Resources resources, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    public static float spToPx(Resources resources, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.getDisplayMetrics());
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) return ((BitmapDrawable) drawable).getBitmap();
        // Drawables without an intrinsic size report -1, so each side is raised to at least 1,
        // because createBitmap rejects sizes below 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds match the canvas so the drawable is drawn to fill the whole bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
