/*
 * Holds device and session state in the private preferences file data_stored_prefs: the device id,
 * tokens, the test-mode flag, the initialization flags, and the last latitude and longitude. Each
 * getter returns a fixed default for an unset key, and each setter writes with apply().
 */
package com.dallero.sdk.ha.ha.hA;

import android.content.Context;
import android.content.SharedPreferences;

public class StatePrefs {
    private final String prefsName = "data_stored_prefs";
    private final int version = 5;

    private final String emptyString = "";
    private final String keyDeviceId = "key_device_id";
    private final String keyToken = "KEY_TOKEN";
    private final String keyTestMode = "KEY_TEST_MODE";
    private final String keyJwtToken = "KEY_JWT_TOKEN";
    private final String keyNeedResetDevice = "KEY_NEED_RESET_DEVICE";
    private final String keyInitializeDone = "KEY_INITIALIZE_DOE";
    private final String keyInitializing = "KEY_INITIALIZING";

    private final String keyLat = "KEY_LAT";
    private final String keyLon = "KEY_LON";




    private SharedPreferences prefs;

    public StatePrefs(Context context) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }


    /**
     * Reads true until false is stored, so a fresh install reports that a reset is needed.
     */
    public boolean isNeedResetDevice() {
        return prefs.getBoolean(keyNeedResetDevice, true);
    }
    /**
     * This flag and isInitializing both default to false, so a first run reports initialization as
     * neither done nor in progress.
     */
    public boolean isInitializeDone() {
        return prefs.getBoolean(keyInitializeDone, false);
    }
    public boolean isInitializing() {
        return prefs.getBoolean(keyInitializing, false);
    }

    /**
     * Latitude and longitude are stored as strings, and "-1" is returned when none was saved.
     */
    public String getLat() {return prefs.getString(keyLat, "-1");
    }
    public String getLon() {return prefs.getString(keyLon, "-1");}



    public void setNeedResetDevice(boolean needResetDevice) {
        prefs.edit().putBoolean(keyNeedResetDevice, needResetDevice).apply();
    }

    public boolean isTestMode() {
        return prefs.getBoolean(keyTestMode, false);
    }

    /**
     * Returns an empty string until setToken stores a value; getJwtToken behaves the same way.
     */
    public String getToken() {
        return prefs.getString(keyToken, emptyString);
    }

    public void setInitializeDone(boolean isInitializeDone) {
        prefs.edit().putBoolean(keyInitializeDone, isInitializeDone).apply();
    }

    /**
     * -1 means no device id has been stored yet.
     */
    public int getDeviceId() {
        return prefs.getInt(keyDeviceId, -1);
    }

    public void setToken(String token) {
        prefs.edit().putString(keyToken, token).apply();
    }

    public void setInitializing(boolean isInitializing) {
        prefs.edit().putBoolean(keyInitializing, isInitializing).apply();
    }

    public String getJwtToken() {
        return prefs.getString(keyJwtToken, emptyString);
    }

    public void setDeviceId(int deviceId) {
        prefs.edit().putInt(keyDeviceId, deviceId).apply();
    }

    public void setJwtToken(String jwtToken) {
        prefs.edit().putString(keyJwtToken, jwtToken).apply();
    }

    public void setTestMode(boolean isTestMode) {
        prefs.edit().putBoolean(keyTestMode, isTestMode).apply();
    }

}
