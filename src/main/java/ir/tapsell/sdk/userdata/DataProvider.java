/*
 * Process-wide holder of device and user data. init must run before getInstance, which throws
 * otherwise. collectUserData then builds a fresh UserExtraInfo by filling it from
 * DeviceInfoProvider, AppDataProvider, SessionInfo and ConnectionInfo. Most getters read that
 * object and fail with a NullPointerException if collection has not run yet. Others, such as the
 * device token, the session token, the platform fields and the connection quality, read
 * SessionInfo, DeviceInfoProvider or ConnectionInfo directly.
 */
package ir.tapsell.sdk.userdata;

import android.content.Context;

import ir.tapsell.sdk.logging.Logger;
import ir.tapsell.sdk.models.requestModels.userExtraInfo.UserExtraInfo;

import java.util.concurrent.Semaphore;

/**
 * This cass is useful to get the user data from here
 */
public class DataProvider {

    private static DataProvider instance;
    private static final Semaphore lock = new Semaphore(1);

    /**
     * Kept for the life of the process and used for package name, connection quality and
     * collection.
     */
    private Context context;

    private UserExtraInfo userExtraInfo;
    private String tapsellKey;

    private DataProvider(Context context, String tapsellKey) {
        this.context = context;
        this.tapsellKey = tapsellKey;
    }

    private void validateInit() {

    }

    /**
     * This never creates the instance, since construction needs the context and key that only init
     * receives.
     */
    public static DataProvider getInstance() {
        if (instance == null) {
            throw new IllegalStateException("data provider not initialized");
        }
        return instance;
    }

    /**
     * Only the first call creates the instance; later calls ignore their context and key.
     */
    public static void init(Context context, String tapsellKey) {
        try {
            lock.acquire();
        } catch (Throwable throwable) {
            Logger.error("DataProvider", throwable.getMessage(), throwable);
        }
        if (instance == null) {
            instance = new DataProvider(context, tapsellKey);
        }
        lock.release();
    }

    Integer getScreenOrientation() {
        return userExtraInfo.getScreenOrientation();
    }

    Integer getScreenWidth() {
        return userExtraInfo.getScreenWidth();
    }

    String getUserId() {
        return userExtraInfo.getUserId();
    }

    String getCustomerUserId() {
        return userExtraInfo.getCustomerUserId();
    }

    public String getDeviceToken() {
        return DeviceInfoProvider.getDeviceToken();
    }

    String getCachedToken() {
        return SessionInfo.getSessionToken();
    }

    public void collectUserData() {
        // Each call replaces the object, so a UserExtraInfo returned earlier by getUserExtraInfo
        // keeps its old values.
        userExtraInfo = new UserExtraInfo();

        // getTapsellKey reads the key back from SessionInfo, so it returns null until this method
        // has run.
        SessionInfo.setCustomerId(tapsellKey);

        DeviceInfoProvider.fillDeviceIds(context, userExtraInfo);
        DeviceInfoProvider.fillBuildInfo(userExtraInfo);
        DeviceInfoProvider.fillNetworkInfo(context, userExtraInfo);
        DeviceInfoProvider.fillDisplayInfo(context, userExtraInfo);
        AppDataProvider.fillAppVersion(context, userExtraInfo);

        SessionInfo.fillUserIds(userExtraInfo);

        // This is null when the reflective lookup in ConnectionInfo fails.
        userExtraInfo.setDataAvailability(ConnectionInfo.isMobileDataEnabled(context));

        userExtraInfo.setDeviceLanguage(DeviceInfoProvider.getDeviceLanguage());
        // Runs after all fields are filled.
        new ExtraDataCollector(context).collect();
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    Float getScreenDensity() {
        return userExtraInfo.getScreenDensity();
    }

    String getImei() {
        return userExtraInfo.getImei();
    }

    public String getNetworkType() {
        return String.valueOf(userExtraInfo.getNetworkType());
    }

    String getConnectionQuality() {
        // This is computed on each call from the current connection state, not taken from the
        // collected info.
        return String.valueOf(ConnectionInfo.getClampedQuality(context, ConnectionInfo.getCurrentTimestamp()));
    }

    public UserExtraInfo getUserExtraInfo() {
        validateInit();
        return userExtraInfo;
    }

    public String getTapsellKey() {
        return SessionInfo.getCustomerId();
    }

    String getDeviceModel() {
        return userExtraInfo.getDeviceModel();
    }

    String getOs() {
        return userExtraInfo.getOs();
    }

    String getPlatformVersion() {
        return SessionInfo.getApiVersion();
    }

    String getPlatformName() {
        return SessionInfo.getPlatform();
    }

    String getAdvertisingId() {
        // Returns an empty string when there is no ad info, whereas getLimitAdTracking returns
        // null in the same case.
        if (userExtraInfo.getAdInfo() == null) {
            return "";
        }
        return userExtraInfo.getAdInfo().getAdvertisingId();
    }

    int getSdkVersionCode() {
        return DeviceInfoProvider.getSdkVersionCode();
    }

    String getDeviceManufacturer() {
        return userExtraInfo.getDeviceManufacturer();
    }

    String getCarrier() {
        return userExtraInfo.getCarrier();
    }

    String getSdkVersion() {
        return SessionInfo.getSdkVersion();
    }

    String getAndroidId() {
        return userExtraInfo.getAndroidId();
    }

    public Boolean getLimitAdTracking() {
        if (userExtraInfo.getAdInfo() == null) {
            return null;
        }
        return userExtraInfo.getAdInfo().getLimitAdTrackingEnabled();
    }

    Integer getScreenHeight() {
        return userExtraInfo.getScreenHeight();
    }

    Integer getAppVersionCode() {
        return userExtraInfo.getAppVersionCode();
    }

    String getAppVersionName() {
        return userExtraInfo.getAppVersionName();
    }

    Boolean getDataAvailability() {
        return userExtraInfo.getDataAvailability();
    }

    String getDeviceBrand() {
        return userExtraInfo.getDeviceBrand();
    }

    String getDeviceLanguage() {
        return userExtraInfo.getDeviceLanguage();
    }
}
