/*
 * Persists ad event counters and a view-percent string in one private SharedPreferences file named
 * state_store_pref. Every static accessor first reloads the shared static handle from the context
 * it is given, so it works without an instance. The constructor sets the same handle, and
 * clearPrefs uses whichever handle was assigned last.
 */
package com.dallero.sdk.display.common;

import android.content.Context;
import android.content.SharedPreferences;

public class StateStore {
    /**
     * The field is static, so it is shared by all instances and static calls, and each assignment
     * replaces it for everyone.
     */
    private static SharedPreferences prefs;

    public StateStore(Context context) {
        prefs = context.getSharedPreferences("state_store_pref",
                Context.MODE_PRIVATE);
    }

    private static void initPrefs(Context context) {
        prefs = context.getSharedPreferences("state_store_pref", Context.MODE_PRIVATE);
    }

    public void clearPrefs() {
        // Removes every key in the file, counters and percent alike; apply() updates memory at
        // once and writes to disk in the background.
        prefs.edit().clear().apply();
    }

    public static String getAdViewPercent(Context context) {
        initPrefs(context);
        // The percent is kept as a string, and "0" comes back when nothing has been saved.
        return prefs.getString("AD_VIEW_PERCENT", "0");
    }

    public static void saveAdView(Context context, int value) {
        initPrefs(context);
        prefs.edit().putInt("AD_VIEW", value).apply();
    }

    public static void saveAdView75(Context context, int value) {
        initPrefs(context);
        prefs.edit().putInt("AD_VIEW_75", value).apply();
    }

    public static void saveAdView50(Context context, int value) {
        initPrefs(context);
        prefs.edit().putInt("AD_VIEW_50", value).apply();
    }

    public static void saveAdView25(Context context, int value) {
        initPrefs(context);
        prefs.edit().putInt("AD_VIEW_25", value).apply();
    }

    public static void saveAdClick(Context context, int value) {
        initPrefs(context);
        prefs.edit().putInt("AD_CLICK", value).apply();
    }

    public static void saveAdMuted(Context context, int value) {
        initPrefs(context);
        prefs.edit().putInt("AD_MUTED", value).apply();
    }

    public static void saveAdClosed(Context context, int value) {
        initPrefs(context);
        prefs.edit().putInt("AD_CLOSED", value).apply();
    }

    public static void saveAdViewPercent(Context context, String percent) {
        initPrefs(context);
        prefs.edit().putString("AD_VIEW_PERCENT", percent).apply();
    }
}
