/*
 * Static session state. The customer id is set by DataProvider.collectUserData. The session token
 * is cached in memory and saved to AppPreferences, and it is loaded back from there when the
 * cached value is missing. fillUserIds copies the stored user ids into a UserExtraInfo.
 */
package ir.tapsell.sdk.userdata;

import ir.tapsell.sdk.AppPreferences;
import ir.tapsell.sdk.models.requestModels.userExtraInfo.UserExtraInfo;

public class SessionInfo {

    private static String sessionToken;
    private static String customerId;

    public static String getCustomerId() {
        return customerId;
    }

    public static String getApiVersion() {
        return "1";
    }

    static String getSdkVersion() {
        return "4.1.3";
    }

    static String getPlatform() {
        return "Android";
    }

    static void fillUserIds(UserExtraInfo userExtraInfo) {
        userExtraInfo.setUserId(AppPreferences.getInstance().getUserId());
        userExtraInfo.setCustomerUserId(AppPreferences.getInstance().getCustomerUserId());
    }

    public static void setCustomerId(String customerId) {
        SessionInfo.customerId = customerId;
    }

    static String getSessionToken() {
        // An empty token counts as missing, so while the stored token is empty, preferences are
        // read again on every call.
        if (sessionToken == null || sessionToken.isEmpty()) {
            loadSessionToken();
        }
        return sessionToken;
    }

    public static void setSessionToken(String sessionToken) {
        // The memory copy is set first and then saved, so getSessionToken returns the new value
        // without reloading.
        SessionInfo.sessionToken = sessionToken;
        storeSessionToken(sessionToken);
    }

    private static void loadSessionToken() {
        sessionToken = AppPreferences.getInstance().loadSessionToken();
    }

    private static void storeSessionToken(String sessionToken) {
        AppPreferences.getInstance().saveSessionToken(sessionToken);
    }
}
