/*
 * Holds mutable static sizing and timing values read elsewhere, plus two helpers that convert
 * density-independent units to pixels, one using system metrics and one using a given context.
 */
package com.dallero.sdk.display.common;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class DisplayConfig {
    public static int defaultCount = 3;
    public static int viewDurationSec = 30;
    public static int defaultPercent = 50;
    public static int minDelaySec = 30;

    public static int smallPadding = 4;
    public static int mediumPadding = 4;
    public static int largePadding = 5;
    public static int tinyPadding = 4;

    public static int iconSize = 56;

    public static int scaleByDensityDpi(int value) {
        int densityDpi = Resources.getSystem().getDisplayMetrics().densityDpi;
        // Multiplies before dividing by 160, so 56 at 480 dpi gives 168, with integer truncation
        // on any remainder.
        return value * densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }

    public static int dpToPx(Context context, int dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The cast truncates, so 4 dp at density 2.625 gives 10.5, which is stored as 10.
        return (int) (dp * scale);
    }
}
