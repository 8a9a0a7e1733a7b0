/*
 * Describes an ad unit's display settings parsed from a server JSON body, and moves it between
 * Android components as a Parcelable. parseAd builds a fresh AdUnit: flat keys go through opt
 * getters, then the "type" string picks REWARD or INTERSTITIAL, and the nested "value" object
 * fills value and, for interstitials, timeSet. Each of those two later steps has its own catch, so
 * a failure in one keeps every field set before it. The Parcel constructor and writeToParcel carry
 * a subset of the fields in one shared order.
 */
package com.dallero.sdk.ha.hA;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.dallero.sdk.data.ad.request.AdUnitType;
import com.dallero.sdk.Ha.ErrorReporter;
import com.dallero.sdk.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class AdUnit extends PublicResponse {
    public static final Parcelable.Creator<AdUnit> CREATOR = new Parcelable.Creator<AdUnit>() {
        public AdUnit createFromParcel(Parcel source) {
            return new AdUnit(source);
        }

        public AdUnit[] newArray(int size) {
            return new AdUnit[size];
        }
    };
    private int id;
    private String name;
    private String unitId; /// unit_code property
    private boolean closeEnable; /// close_enable property
    private boolean popupEnable; /// popup_enable property
    private boolean skipEnable; // skip_enable property
    private boolean closeTimerEnable; // timer_on_close property
    private boolean hasForceLink; // has_forcelink property
    private int adType;
    private String value;
    private String subType; // sub_type property
    /**
     * timeSet becomes true only for an interstitial whose nested value.type is exactly "time".
     */
    private boolean timeSet = false;
    private boolean fullScreen = false;
    /**
     * parseAd never sets unitNumber or extra; they get values only from their setters.
     */
    private int unitNumber;
    private String tag = "AdUnit";
    private String extra;
    private String createdAt;
    /**
     * Stays null until parseAd or setType assigns it; parseAd leaves it null only when the body is
     * not a JSON object at all.
     */
    private AdUnitType type; // reward / interstitial

    public AdUnit() {
        super();
    }

    /**
     * Calls plain super() rather than the parent's Parcel constructor, which matches writeToParcel
     * writing no parent data, so the response code is not carried. id, fullScreen, unitNumber and
     * extra are not carried either and come back as 0, false or null.
     */
    private AdUnit(Parcel source) {
        super();
        name = source.readString();
        unitId = source.readString();
        // The enum travels as its constant name, so valueOf throws IllegalArgumentException if a
        // parcel holds a name that no AdUnitType constant has.
        type = AdUnitType.valueOf(source.readString());
        subType = source.readString();
        value = source.readString();
        timeSet = source.readByte() == 1;
        closeEnable = source.readByte() == 1;
        adType = source.readInt();
        popupEnable = source.readByte() == 1;
        skipEnable = source.readByte() == 1;
        closeTimerEnable = source.readByte() == 1;
        createdAt = source.readString();
        hasForceLink = source.readByte() == 1;
    }

    public boolean hasForceLink() {
        return hasForceLink;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public boolean isPopupEnable() {
        return popupEnable;
    }

    public boolean isCloseEnable() {
        return closeEnable;
    }

    public int getId() {
        return this.id;
    }

    public boolean isCloseTimerEnable() {
        return closeTimerEnable;
    }

    public boolean isSkipEnable() {
        return skipEnable;
    }

    public int getAdType() {
        return this.adType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getUnitNumber() {
        return unitNumber;
    }

    public String getExtra() {
        return extra;
    }

    public void setHasForceLink(boolean hasForceLink) {
        this.hasForceLink = hasForceLink;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public boolean isTimeSet() {
        return timeSet;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setPopupEnable(boolean popupEnable) {
        this.popupEnable = popupEnable;
    }

    public AdUnitType getType() {
        return this.type;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public void setCloseEnable(boolean closeEnable) {
        this.closeEnable = closeEnable;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setCloseTimerEnable(boolean closeTimerEnable) {
        this.closeTimerEnable = closeTimerEnable;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSkipEnable(boolean skipEnable) {
        this.skipEnable = skipEnable;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    @Override
    public PublicResponse parse(ErrorReporter error, String response) {
        return parseAd(error, response);
    }

    /**
     * Returns a new AdUnit and leaves the receiver unchanged. Unlike AdObject, it takes no
     * response code or createdAt from the body.
     */
    public AdUnit parseAd(ErrorReporter error, String response) {

        AdUnit unit = new AdUnit();
        // This removes a "null" text that leads the body; a "null" inside it stays.
        response = response.replaceFirst("^null", "");

        JSONObject json;
        try {
            json = new JSONObject(response);
            Logger.debug(json.toString());
            // Missing flat keys keep the org.json defaults: 0, an empty string or false.
            unit.setId(json.optInt("id"));
            unit.setName(json.optString("name"));
            unit.setAdType(json.optInt("ad_type"));
            unit.setUnitId(json.optString("unit_code"));
            unit.setSubType(json.optString("sub_type"));
            unit.setCloseEnable(json.optBoolean("close_enable"));
            unit.setPopupEnable(json.optBoolean("popup_enable"));
            unit.setFullScreen(json.optBoolean("full_screen"));
            unit.setSkipEnable(json.optBoolean("skip_enable"));
            unit.setCloseTimerEnable(json.optBoolean("timer_on_close"));
            unit.setHasForceLink(json.optBoolean("has_forcelink"));

            try {
                // "rewarded", matched case-insensitively, maps to REWARD, and any other string
                // maps to INTERSTITIAL. A missing "type" key is reported and maps to INTERSTITIAL.
                String type = json.getString("type");
                unit.setType("rewarded".equalsIgnoreCase(type) ? AdUnitType.REWARD : AdUnitType.INTERSTITIAL);
            } catch (JSONException e) {
                unit.setType(AdUnitType.INTERSTITIAL);
                Logger.logError("<<<------ Exception on Ad : Error 11134 ------>>>", Log.WARN);
                error.report(e, tag, "parse");
            }

            // getJSONObject throws when "value" is missing or not an object, and getString throws
            // when an inner key is missing; in each case value stays null. Example:
            // {"type":"interstitial","value":{"type":"time","value":"30"}} gives INTERSTITIAL,
            // timeSet true and value "30".
            try {
                JSONObject value = json.getJSONObject("value");
                // Rewarded units skip this check, so their timeSet stays false. For an
                // interstitial, a missing inner "type" throws here before value is read.
                if (AdUnitType.INTERSTITIAL.equals(unit.getType()))
                    unit.setTimeSet("time".equals(value.getString("type")));
                unit.setValue(value.getString("value"));
            } catch (JSONException e) {
                Logger.logError("<<<------ Exception on Ad : Error 11137 ------>>>", Log.WARN);
                error.report(e, tag, "parse");
            }
        } catch (JSONException e) {
            Logger.logError("<<<------ Exception on Ad : Error 11139 ------>>>", Log.WARN);
            error.report(e, tag, "parse");
        }

        return unit;

    }

    public String getCreatedAt() {
        return this.createdAt;
    }

    public void setUnitNumber(int unitNumber) {
        this.unitNumber = unitNumber;
    }

    public void setType(AdUnitType type) {
        this.type = type;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setTimeSet(boolean timeSet) {
        this.timeSet = timeSet;
    }

    @Override
    public String toString() {
        return "AdUnit{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", unitId='" + unitId + '\'' +
                ", closeEnable=" + closeEnable +
                ", popupEnable=" + popupEnable +
                ", skipEnable=" + skipEnable +
                ", closeTimerEnable=" + closeTimerEnable +
                ", hasForceLink=" + hasForceLink +
                ", type=" + type +
                ", adType=" + adType +
                ", value='" + value + '\'' +
                ", sub_type='" + subType + '\'' +
                ", isTimeSet=" + timeSet +
                ", isFullScreen=" + fullScreen +
                ", createdAt='" + createdAt + '\'' +
                "} " + super.toString();
    }

    /**
     * Writes in the exact order the Parcel constructor reads. type.name() requires type to be
     * non-null, so a unit whose body failed to parse cannot be written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(unitId);
        dest.writeString(type.name());
        dest.writeString(subType);
        dest.writeString(value);
        dest.writeByte((byte) (timeSet ? 1 : 0));
        dest.writeByte((byte) (closeEnable ? 1 : 0));
        dest.writeInt(adType);
        dest.writeByte((byte) (popupEnable ? 1 : 0));
        dest.writeByte((byte) (skipEnable ? 1 : 0));
        dest.writeByte((byte) (closeTimerEnable ? 1 : 0));
        dest.writeString(createdAt);
        dest.writeByte((byte) (hasForceLink ? 1 : 0));
    }
}
