/*
 * Reads and writes SDK configuration values in the private preferences file config_stored_prefs.
 * Each getter returns a fixed default when its key was never written. Setters use apply(), so the
 * in-memory value changes at once and the disk write happens in the background.
 */
package com.dallero.sdk.ha.ha.hA;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ConfigPrefs {
    /**
     * Static, so every constructor call replaces it, and all instances read the file opened
     * through the most recent context.
     */
    private static SharedPreferences prefs;

    public ConfigPrefs(Context context) {
        prefs = context.getSharedPreferences("config_stored_prefs", Context.MODE_PRIVATE);
    }


    /**
     * Defaults to 4000; the matching setter takes milliseconds.
     */
    public int getVideoCloseTimer() {
        return prefs.getInt("KEY_VIDEO_CLOSE_TIMER", 4000);
    }

    public int getImageCloseTimer() {
        return prefs.getInt("KEY_IMAGE_CLOSE_TIMER", 4000);
    }

    public boolean isExitDialogEnabled() {
        return prefs.getBoolean("KEY_EXIT_DIALOG_ENABLE", true);
    }

    public int getIntervalProcess() {
        return prefs.getInt("KEY_INTERVAL_PROCESS", 90);
    }

    /**
     * With no stored value, the default is the current time formatted in English as yyyy-MM-dd
     * HH:mm:ss, so a first read returns the present moment.
     */
    public String getProcessChecker() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        String date = df.format(new Date());
        return prefs.getString("KEY_PROCESS_CHECKER", date);
    }

    public int getDownloadCount() {
        return prefs.getInt("KEY_DOWNLOAD_COUNT", 1);
    }

    public void setDownloadCount(int downloadCount) {
        prefs.edit().putInt("KEY_DOWNLOAD_COUNT", downloadCount).apply();
    }

    public void setVideoCloseTimer(int timeInMillis) {

        prefs.edit().putInt("KEY_VIDEO_CLOSE_TIMER", timeInMillis).apply();
    }

    public void setProcessChecker(String date) {

        prefs.edit().putString("KEY_PROCESS_CHECKER", date).apply();
    }

    /**
     * The built-in address applies until setLoadingWebUrl stores another one.
     */
    public String getLoadingWebUrl() {
        return prefs.getString("KEY_LOADING_WEB_URL", "https://panel.adnetwork.example/assets/endpics/start_load.html");
    }

    public void setImageCloseTimer(int timeInMillis) {

        prefs.edit().putInt("KEY_IMAGE_CLOSE_TIMER", timeInMillis).apply();
    }

    public void setLoadingWebUrl(String url) {

        prefs.edit().putString("KEY_LOADING_WEB_URL", url).apply();
    }

    /**
     * The stored value is returned as written, with no check of its form.
     */
    public String getSdkBaseUrl() {
        return prefs.getString("KEY_SDK_BASE_URL", "https://api2.adnetwork.example/");
    }

    public void setIntervalProcess(int intervalProcess) {
        prefs.edit().putInt("KEY_INTERVAL_PROCESS", intervalProcess).apply();
    }

    public void setRequestDate(String requestDate) {
        prefs.edit().putString("KEY_REQUEST_DATE", requestDate).apply();
    }

    public int getTrackTime() {
        return prefs.getInt("KEY_TRACK_TIME", 10);
    }

    public void setTrackTime(int trackTime) {
        prefs.edit().putInt("KEY_TRACK_TIME", trackTime).apply();
    }

    public void setRequestTime(String requestTime) {
        prefs.edit().putString("KEY_REQUEST_TIME", requestTime).apply();
    }

    public void setExitDialogEnabled(boolean enabled) {
        prefs.edit().putBoolean("KEY_EXIT_DIALOG_ENABLE", enabled).apply();
    }

    public int getCacheTime() {
        return prefs.getInt("KEY_CACHE_TIME", 15);
    }

    public void setCacheTime(int cacheTime) {
        prefs.edit().putInt("KEY_CACHE_TIME", cacheTime).apply();
    }

    public void setSdkBaseUrl(String sdkBaseUrl) {
        prefs.edit().putString("KEY_SDK_BASE_URL", sdkBaseUrl).apply();
    }

    public void setDuplicateCheck(boolean enabled) {
        prefs.edit().putBoolean("KEY_DUPLICATE_CHECK", enabled).apply();
    }
}
