/*
 * Mutable holder for one click's configuration, read by ClickHandler. The URL type picks how the
 * click launches and the action names the intent action. The package name and fallback URL drive
 * app targeting, the event is recorded as a stat, and needClose decides whether the host activity
 * finishes.
 */
package com.dallero.sdk.display.image;

public class URLClient {
    private String destination;
    private String action;
    private String packageName;
    private String fallbackUrl;
    private String event;
    /**
     * ClickHandler acts on types 1 to 7. The default of 0 makes a click do nothing and report
     * nothing.
     */
    private int urlType;
    private boolean needClose;
    /**
     * Read by ClickHandler as the SMS body text for URL type 5.
     */
    private String dataUri;

    public String getFallbackUrl() {
        return fallbackUrl;
    }

    public String getDataUri() {
        return dataUri;
    }

    public int getUrlType() {
        return urlType;
    }

    public void setFallbackUrl(String fallbackUrl) {
        this.fallbackUrl = fallbackUrl;
    }

    public String getEvent() {
        return event;
    }

    public void setDataUri(String dataUri) {
        this.dataUri = dataUri;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getAction() {
        return action;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getDestination() {
        return destination;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setUrlType(int urlType) {
        this.urlType = urlType;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setNeedClose(boolean needClose) {
        this.needClose = needClose;
    }

    public boolean isNeedClose() {
        return needClose;
    }

    /**
     * Leaves out fallbackUrl and dataUri, and labels packageName as packageRequested.
     */
    @Override
    public String toString() {
        return "URLClient{" +
                "urlType=" + urlType +
                ", needClose=" + needClose +
                ", destination='" + destination + '\'' +
                ", action='" + action + '\'' +
                ", packageRequested='" + packageName + '\'' +
                ", event='" + event + '\'' +
                '}';
    }
}
