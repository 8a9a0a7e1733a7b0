/*
 * Process-wide singleton over the tapsell_preferences SharedPreferences file. It saves the session
 * token, last dispatch time, advertising id, tracking flag and the JSON-encoded app list, which
 * are read back with defaults of null, 0 or false.
 */
package ir.tapsell.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;

import ir.tapsell.sdk.models.requestModels.userExtraInfo.AppInfoEntry;
import ir.tapsell.sdk.utils.GsonHelper;

import java.util.List;

/**
 * The SDK's stored values, in one SharedPreferences file. Must be created with init before
 * getInstance is called; its context also serves FileStorage.
 */
public class AppPreferences {

    /**
     * Set once by init and never replaced afterwards.
     */
    private static AppPreferences instance;

    private final Context context;
    private final SharedPreferences preferences;

    private AppPreferences(Context context) {
        // The application context is kept rather than the caller's, so the singleton does not hold
        // an Activity.
        this.context = context.getApplicationContext();
        this.preferences = this.context.getSharedPreferences("tapsell_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Only the first call takes effect; later contexts are ignored.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context);
        }
    }

    /**
     * Not synchronized. Calling it before init throws instead of returning null.
     */
    public static AppPreferences getInstance() {
        if (instance == null) {
            throw new IllegalStateException("app preferences not initialized");
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    /**
     * The app list sent last time, or null when none is stored.
     */
    public List<AppInfoEntry> getStoredAppEntries(Context context) {
        String json = preferences.getString("stored_app_entries", null);
        // Null means nothing was ever stored, which is different from an empty stored list.
        if (json == null) return null;
        // A TypeToken is needed because a List's element type is erased at run time; Gson would
        // otherwise build generic maps.
        return GsonHelper.getCustomGson().fromJson(json, new TypeToken<List<AppInfoEntry>>() {
        }.getType());
    }

    public void setStoredAppEntries(Context context, List<AppInfoEntry> appEntries) {
        // apply writes in the background, so a read right after returns the new value from memory.
        preferences.edit().putString("stored_app_entries", GsonHelper.getCustomGson().toJson(appEntries)).apply();
    }

    public String getUserId() {
        return preferences.getString("user_id", null);
    }

    public String getCustomerUserId() {
        return preferences.getString("customer_user_id", null);
    }

    public String loadSessionToken() {
        return preferences.getString("session_token", null);
    }

    public void saveSessionToken(String sessionToken) {
        preferences.edit().putString("session_token", sessionToken).apply();
    }

    public long getLastDispatchTime() {
        // 0 means no dispatch has been recorded.
        return preferences.getLong("last_dispatch_time", 0);
    }

    public void setLastDispatchTime(long time) {
        preferences.edit().putLong("last_dispatch_time", time).apply();
    }

    public String getAdvertisingId(Context context) {
        // Null until setAdvertisingId has run.
        return preferences.getString("advertising_id", null);
    }

    public void setAdvertisingId(Context context, String advertisingId) {
        preferences.edit().putString("advertising_id", advertisingId).apply();
    }

    public Boolean getLimitAdTracking(Context context) {
        // Stored as a primitive boolean; false when unset.
        return preferences.getBoolean("limit_ad_tracking", false);
    }

    public void setLimitAdTracking(Context context, Boolean limitAdTracking) {
        // A null argument is stored as false.
        preferences.edit().putBoolean("limit_ad_tracking", Boolean.TRUE.equals(limitAdTracking)).apply();
    }
}
