/*
 * Holds one ad statistics record as plain fields that StatModel maps to TABLE_AD_STAT columns,
 * e.g. quality to KEY_VIDEO_QUALITY, adMuted to KEY_MUTED, events to KEY_EVENT and retargeting to
 * KEY_RTRG. StatModel.toValues writes every field except id, and StatModel.fromCursor reads all of
 * them back. A new instance stamps its own creation text; when a row is read back, that stamp is
 * replaced by the stored KEY_DATE text.
 */
package com.dallero.sdk.ha.ha.ha.adstats;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StatItem extends com.dallero.sdk.ha.hA.BaseItem {
    /**
     * Filled from KEY_ID by StatModel.fromCursor; toValues leaves it out, so an insert ignores
     * this value.
     */
    private long id;
    private int advId;
    private String adToken;
    private int isTestMode;
    /**
     * These counters and flags default to 0, and an insert stores that 0 for any of them left
     * unset.
     */
    private int retargeting = 0;
    private int quality;
    private int positionViewed = 0;
    private int viewPercent = 0;
    private int actionCode = 0;
    private int skipClicked = 0;
    private int adClosed = 0;
    private int adMuted = 0;
    private int isForceClick = 0;
    /**
     * Starts as an empty JSON array, so StatModel.addEvent can parse it and append without falling
     * back to a fresh list.
     */
    private String events = "[]";

    private String unitCode;
    private int state = 0;
    /**
     * Stored as KEY_DATE text.
     */
    private String createdAt;


    public StatItem() {
        // The date and time are formatted separately and joined with three spaces, as yyyy-MM-dd,
        // three spaces, HH:mm:ss. The joined text then goes through AppUtils.format. Each part
        // calls new Date() on its own.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        String date = dateFormat.format(new Date()) + "   " + timeFormat.format(new Date());
        setCreatedAt(com.dallero.sdk.display.util.AppUtils.format(date));
    }

    public String getEvents() {
        return events;
    }

    public int getSkipClicked() {
        return skipClicked;
    }

    public int getIsForceClick() {
        return isForceClick;
    }

    public int getQuality() {
        return quality;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setRetargeting(int retargeting) {
        this.retargeting = retargeting;
    }

    public String getAdToken() {
        return adToken;
    }

    public void setSkipClicked(int skipClicked) {
        this.skipClicked = skipClicked;
    }

    public int getIsTestMode() {
        return isTestMode;
    }

    /**
     * Several setters here and below differ from their field names (setForceClick, setTestMode,
     * setActionCodeValue, setPositionViewedValue, setAdId for advId), and StatModel.fromCursor
     * calls them by these names.
     */
    public void setForceClick(int isForceClick) {
        this.isForceClick = isForceClick;
    }

    public int getAdClosed() {
        return adClosed;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public int getRetargeting() {
        return retargeting;
    }

    public int getAdMuted() {
        return adMuted;
    }

    public void setTestMode(int isTestMode) {
        this.isTestMode = isTestMode;
    }

    public int getActionCode() {
        return actionCode;
    }

    public void setAdClosed(int adClosed) {
        this.adClosed = adClosed;
    }

    public int getPositionViewed() {
        return positionViewed;
    }

    public void setAdMuted(int adMuted) {
        this.adMuted = adMuted;
    }

    public int getViewPercent() {
        return viewPercent;
    }

    public void setActionCodeValue(int actionCode) {
        this.actionCode = actionCode;
    }

    public int getAdId() {
        return advId;
    }

    public void setPositionViewedValue(int positionViewed) {
        this.positionViewed = positionViewed;
    }

    public void setEvents(String events) {
        this.events = events;
    }

    public String getUnitCode() {
        return unitCode;
    }

    public void setViewPercent(int viewPercent) {
        this.viewPercent = viewPercent;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public long getId() {
        return id;
    }

    public void setAdId(int advId) {
        this.advId = advId;
    }

    public void setAdToken(String adToken) {
        this.adToken = adToken;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setUnitCode(String unitCode) {
        this.unitCode = unitCode;
    }

    @Override
    public String toString() {
        // The prefix reads StatItems, and BaseItem's toString is appended after the closing brace.
        return "StatItems{" +
                "id=" + id +
                ", unitCode='" + unitCode + '\'' +
                ", advId=" + advId +
                ", isTestMode=" + isTestMode +
                ", positionViewed=" + positionViewed +
                ", viewPercent=" + viewPercent +
                ", actionCode=" + actionCode +
                ", state=" + state +
                ", skipClicked=" + skipClicked +
                ", adClosed=" + adClosed +
                ", adMuted=" + adMuted +
                ", quality=" + quality +
                ", isForceClick=" + isForceClick +
                ", retargeting=" + retargeting +
                ", adToken='" + adToken + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", events='" + events + '\'' +
                "} " + super.toString();
    }
}
