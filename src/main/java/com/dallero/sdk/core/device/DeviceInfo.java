/*
 * A plain value holder. Its fields are package-private so DeviceInfoBuilder, in the same package,
 * fills them directly, while callers outside read them only through the getters.
 */
package com.dallero.sdk.core.device;

/**
 * What the SDK tells the ad server about the device when it registers.
 */
public class DeviceInfo {
    String gsfId;
    String brand;
    String model;
    String serial;
    String androidVersion;
    int apiVersion;
    /**
     * DeviceInfoBuilder always sets this to empty text.
     */
    String googleId;
    int screenWidth;
    int screenHeight;
    /**
     * The diagonal in inches, computed by DeviceInfoBuilder from the pixel counts and dpi.
     */
    double screenSize;
    String androidId;
    String operatorName;

    public String getGsfId() {
        return gsfId;
    }

    public String getBrand() {
        return brand;
    }

    public String getModel() {
        return model;
    }

    public String getSerial() {
        return serial;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public int getApiVersion() {
        return apiVersion;
    }

    public String getGoogleId() {
        return googleId;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public double getScreenSize() {
        return screenSize;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getOperatorName() {
        return operatorName;
    }
}
