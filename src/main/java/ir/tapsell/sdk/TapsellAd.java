package ir.tapsell.sdk;

/**
 * An ad the server gave for a zone.
 */
public class TapsellAd {
    private String id;
    private String zoneId;

    public TapsellAd(String id, String zoneId) {
        this.id = id;
        this.zoneId = zoneId;
    }

    public String getId() {
        return id;
    }

    public String getZoneId() {
        return zoneId;
    }
}
