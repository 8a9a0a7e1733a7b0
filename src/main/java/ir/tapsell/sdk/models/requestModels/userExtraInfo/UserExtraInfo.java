/*
 * Mutable holder of user, device, network, display and app details sent with requests. Every field
 * has a plain getter and setter with no checks or defaults, so an unset field stays null.
 * DeviceInfoProvider fills the ids, build, network and display groups through separate calls, each
 * writing only its own fields.
 */
package ir.tapsell.sdk.models.requestModels.userExtraInfo;

/**
 * What the SDK knows about the user, the device and the app, sent with its requests.
 */
public class UserExtraInfo {
    private String userId;
    private String customerUserId;
    /**
     * Filled from the secure-settings ANDROID_ID by DeviceInfoProvider.fillDeviceIds.
     */
    private String androidId;
    /**
     * Stays null when reading it throws SecurityException in DeviceInfoProvider.
     */
    private String imei;
    /**
     * Null unless an advertising id was stored; the object then pairs that id with the
     * limit-tracking flag.
     */
    private AdInfo adInfo;
    /**
     * The four build fields hold Build.MODEL, VERSION.RELEASE, MANUFACTURER and BRAND as they are.
     */
    private String deviceModel;
    private String os;
    private String deviceManufacturer;
    private String deviceBrand;
    /**
     * Type name of the active network; left unset when none is active, while the carrier is filled
     * either way.
     */
    private String networkType;
    private String carrier;
    /**
     * The boxed types from here on let a value that was never collected stay null instead of
     * reading as false or 0.
     */
    private Boolean dataAvailability;
    /**
     * Pixel sizes for the current orientation, so width and height swap on rotation; density is
     * the scale factor, e.g. 2.0 means 2 pixels per dp.
     */
    private Integer screenWidth;
    private Integer screenHeight;
    private Float screenDensity;
    /**
     * Configuration orientation constant, e.g. 1 for portrait and 2 for landscape.
     */
    private Integer screenOrientation;
    private String appVersionName;
    private Integer appVersionCode;
    private String deviceLanguage;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCustomerUserId() {
        return customerUserId;
    }

    public void setCustomerUserId(String customerUserId) {
        this.customerUserId = customerUserId;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    public void setAdInfo(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getDeviceManufacturer() {
        return deviceManufacturer;
    }

    public void setDeviceManufacturer(String deviceManufacturer) {
        this.deviceManufacturer = deviceManufacturer;
    }

    public String getDeviceBrand() {
        return deviceBrand;
    }

    public void setDeviceBrand(String deviceBrand) {
        this.deviceBrand = deviceBrand;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public Boolean getDataAvailability() {
        return dataAvailability;
    }

    public void setDataAvailability(Boolean dataAvailability) {
        this.dataAvailability = dataAvailability;
    }

    public Integer getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(Integer screenWidth) {
        this.screenWidth = screenWidth;
    }

    public Integer getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(Integer screenHeight) {
        this.screenHeight = screenHeight;
    }

    public Float getScreenDensity() {
        return screenDensity;
    }

    public void setScreenDensity(Float screenDensity) {
        this.screenDensity = screenDensity;
    }

    public Integer getScreenOrientation() {
        return screenOrientation;
    }

    public void setScreenOrientation(Integer screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public Integer getAppVersionCode() {
        return appVersionCode;
    }

    public void setAppVersionCode(Integer appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public String getDeviceLanguage() {
        return deviceLanguage;
    }

    public void setDeviceLanguage(String deviceLanguage) {
        this.deviceLanguage = deviceLanguage;
    }
}
