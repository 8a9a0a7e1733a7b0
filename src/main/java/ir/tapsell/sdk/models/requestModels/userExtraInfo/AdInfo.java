package ir.tapsell.sdk.models.requestModels.userExtraInfo;

/**
 * The device's advertising id and whether the user limits ad tracking.
 */
public class AdInfo {
    private String advertisingId;
    private Boolean limitAdTrackingEnabled;

    public AdInfo(String advertisingId, Boolean limitAdTrackingEnabled) {
        this.advertisingId = advertisingId;
        this.limitAdTrackingEnabled = limitAdTrackingEnabled;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public Boolean getLimitAdTrackingEnabled() {
        return limitAdTrackingEnabled;
    }
}
