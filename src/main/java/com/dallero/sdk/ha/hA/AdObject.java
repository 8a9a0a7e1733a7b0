/*
 * Holds one ad read from a server JSON body, carries it between Android components as a
 * Parcelable, and prints it for logs. parseAd first passes the body to the parent parse to get the
 * response code, then stamps the current time as createdAt. It rewrites JSON nulls that come
 * before a comma into empty strings, then copies each known key into a fresh AdObject through the
 * setters. The private Parcel constructor and writeToParcel must keep the same field order, both
 * after the parent's response code, because a Parcel is read back strictly in the order it was
 * written.
 */
package com.dallero.sdk.ha.hA;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.dallero.sdk.Ha.ErrorReporter;
import com.dallero.sdk.util.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AdObject extends PublicResponse {

    /**
     * Android looks this field up by reflection when unparceling, so it must stay public, static
     * and named CREATOR; it hands each Parcel to the private constructor below.
     */
    public static final Parcelable.Creator<AdObject> CREATOR = new Parcelable.Creator<AdObject>() {
        public AdObject createFromParcel(Parcel parcel) {
            return new AdObject(parcel);
        }

        public AdObject[] newArray(int size) {
            return new AdObject[size];
        }
    };
    /**
     * Source name that parseAd passes to ErrorReporter.report when the body cannot be parsed.
     */
    private String tag = "AdObject";
    private int id;
    private String name;
    private int adType;
    private String link;
    private String webUrl;
    private String action;
    private int actionType;
    private String packageName;
    private int versionCode;
    private boolean required;
    private int forceLink;
    private String forceLinkText;
    /**
     * No JSON key fills endPic; it only gets a value through the Parcel constructor.
     */
    private Bitmap endPic;
    private int orientation;
    private String token;
    /**
     * parseAd never sets unitCode; it gets a value only through setUnitCode or the Parcel.
     */
    private String unitCode;
    /**
     * Neither parseAd nor any setter in this class sets closeEnable, so outside the Parcel path it
     * stays false.
     */
    private boolean closeEnable;
    private boolean publicMessage;
    private String lastChanged;
    private String logo;
    private String marketLogo;
    private String smsText;
    private String smsNumber;
    private String createdAt;

    public AdObject() {
        super();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, and super(parcel) reads the
     * response code first. Moving, adding or dropping one read shifts every later value.
     */
    private AdObject(Parcel parcel) {
        super(parcel);

        id = parcel.readInt();
        name = parcel.readString();
        orientation = parcel.readInt();
        link = parcel.readString();
        adType = parcel.readInt();
        webUrl = parcel.readString();
        // adType is read a second time and this value wins; writeToParcel fills both slots from
        // the same field, so both reads have to stay in step with it.
        adType = parcel.readInt();
        actionType = parcel.readInt();
        action = parcel.readString();
        smsText = parcel.readString();
        packageName = parcel.readString();
        forceLink = parcel.readInt();
        endPic = parcel.readParcelable(Bitmap.class.getClassLoader());
        createdAt = parcel.readString();
        token = parcel.readString();
        unitCode = parcel.readString();
        // writeToParcel only ever writes 0 or 1, so the != 0 test here and the == 1 tests below
        // give the same result.
        closeEnable = parcel.readByte() != 0;
        forceLinkText = parcel.readString();
        logo = parcel.readString();
        publicMessage = parcel.readByte() == 1;
        lastChanged = parcel.readString();
        marketLogo = parcel.readString();
        smsNumber = parcel.readString();
        versionCode = parcel.readInt();
        required = parcel.readByte() == 1;
    }

    public boolean isCloseEnable() {
        return closeEnable;
    }

    public String getUnitCode() {
        return unitCode;
    }

    public String getToken() {
        return token;
    }

    public void setSmsNumber(String smsNumber) {
        this.smsNumber = smsNumber;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setMarketLogo(String marketLogo) {
        this.marketLogo = marketLogo;
    }

    public int getId() {
        return this.id;
    }

    public void setForceLinkText(String forceLinkText) {
        this.forceLinkText = forceLinkText;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setLastChanged(String lastChanged) {
        this.lastChanged = lastChanged;
    }

    public int getForceLink() {
        return forceLink;
    }

    public void setUnitCode(String unitCode) {
        this.unitCode = unitCode;
    }

    public int getActionType() {
        return actionType;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isRequired() {
        return required;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getSmsNumber() {
        return smsNumber;
    }

    public String getMarketLogo() {
        return marketLogo;
    }

    public String getForceLinkText() {
        return forceLinkText;
    }

    public String getLastChanged() {
        return lastChanged;
    }

    public boolean isPublicMessage() {
        return publicMessage;
    }

    public String getSmsText() {
        return smsText;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAction() {
        return action;
    }

    public void setSmsText(String smsTxt) {
        this.smsText = smsTxt;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getCreatedAt() {
        return this.createdAt;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setWebUrl(String endWeb) {
        this.webUrl = endWeb;
    }

    public String getLink() {
        return link;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public int getAdType() {
        return this.adType;
    }

    public void setForceLink(int forceLink) {
        this.forceLink = forceLink;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * Lets callers that hold a PublicResponse get a full AdObject; the result is a new object, and
     * this instance is not changed.
     */
    @Override
    public PublicResponse parse(ErrorReporter error, String response) {
        return parseAd(error, response);
    }

    public String getLogo() {
        return logo;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    /**
     * The receiver only supplies the reporter path; all parsed data goes into a new AdObject.
     * Missing keys fall back to the org.json defaults: 0 from optInt, an empty string from
     * optString, and false from optBoolean.
     */
    public AdObject parseAd(ErrorReporter error, String response) {
        // Only the response code is taken from this call, which reads "response_code" from the
        // same body.
        PublicResponse codeResponse = super.parse(error, response);

        // Month is not zero-padded; hours use the 24-hour clock, as AdShowHandler reads them.
        String currentDate = new SimpleDateFormat(BaseItem.CREATED_AT_PATTERN).format(new Date());
        AdObject ad = new AdObject();
        ad.setResponseCode(codeResponse.getResponseCode());
        ad.setCreatedAt(currentDate);
        // A JSON null value loses its text here ("key":null, becomes "key":,); a "null" inside a
        // string stays.
        response = response.replace(":null,", ":,");
        // empty values such as "key":, become empty strings
        response = response.replace(":,", ":\"\",");
        JSONObject json;
        try {
            // Only this constructor can throw in this block, because the opt getters return
            // defaults instead of throwing. When it throws, the returned ad carries just the
            // response code and createdAt.
            json = new JSONObject(response);
            // The ad id is read from the key "ad", not "id", and the display name from "title".
            ad.setId(json.optInt("ad"));
            ad.setName(json.optString("title"));
            ad.setAdType(json.optInt("type"));
            ad.setActionType(json.optInt("action_type"));
            ad.setOrientation(json.optInt("orientation"));

            ad.setForceLink(json.optInt("force_link"));
            ad.setForceLinkText(json.optString("force_txt"));
            ad.setPackageName(json.optString("package"));
            ad.setLogo(json.optString("logo"));
            ad.setAction(json.optString("action"));

            // webUrl comes from "end_web" and link from "link".
            ad.setWebUrl(json.optString("end_web"));
            ad.setLink(json.optString("link"));

            ad.setToken(json.optString("token"));
            ad.setMarketLogo(json.optString("market_logo"));
            ad.setVersionCode(json.optInt("version_code"));
            ad.setRequired(json.optBoolean("required"));

            // The SMS number comes from "destination" and the SMS text from "purpose".
            ad.setSmsNumber(json.optString("destination"));
            ad.setSmsText(json.optString("purpose"));

            // lastChanged comes from "last_update" and publicMessage from "is_public".
            ad.setLastChanged(json.optString("last_update"));
            ad.setPublicMessage(json.optBoolean("is_public"));
        } catch (JSONException e) {
            // The failure goes to the stack trace, a warning log and the reporter, and the partly
            // filled ad is still returned rather than null.
            e.printStackTrace();
            Logger.logError("<<<------ Exception on Ad : Error 11112 ------>>>", Log.WARN);
            error.report(e, tag, "parse");
        }

        return ad;
    }

    public String getName() {
        return name;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setName(String title) {
        this.name = title;
    }

    public void setPublicMessage(boolean publicMessage) {
        this.publicMessage = publicMessage;
    }

    /**
     * Several labels differ from the field names (mId, webURL, hasForceLink, mSmsTxt), and the
     * parent's text is appended after the closing brace.
     */
    @Override
    public String toString() {
        return "AdObject{" +
                "mId=" + id +
                ", name='" + name + '\'' +
                ", mEndPic=" + endPic +
                ", mAdType=" + adType +
                ", mLink='" + link + '\'' +
                ", webURL='" + webUrl + '\'' +
                ", mAction='" + action + '\'' +
                ", mLogo='" + logo + '\'' +
                ", marketLogo='" + marketLogo + '\'' +
                ", mActionType=" + actionType +
                ", packageName='" + packageName + '\'' +
                ", versionCode='" + versionCode + '\'' +
                ", isRequired=" + required +
                ", hasForceLink=" + forceLink +
                ", forceLinkText='" + forceLinkText + '\'' +
                ", mOrientation=" + orientation +
                ", token='" + token + '\'' +
                ", unitCode='" + unitCode + '\'' +
                ", isCloseEnable=" + closeEnable +
                ", isPublicMessage=" + publicMessage +
                ", lastChanged='" + lastChanged + '\'' +
                ", smsNumber='" + smsNumber + '\'' +
                ", mSmsTxt='" + smsText + '\'' +
                ", createdAt='" + createdAt + '\'' +
                "} " + super.toString();
    }

    /**
     * Parent data goes first so the parent's Parcel constructor reads it back before the fields
     * below. Every write here must mirror the read order of the private constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(orientation);
        dest.writeString(link);
        dest.writeInt(adType);
        dest.writeString(webUrl);
        dest.writeInt(adType);
        dest.writeInt(actionType);
        dest.writeString(action);
        dest.writeString(smsText);
        dest.writeString(packageName);
        dest.writeInt(forceLink);
        dest.writeValue(endPic);
        dest.writeString(createdAt);
        dest.writeString(token);
        dest.writeString(unitCode);
        dest.writeByte((byte) (closeEnable ? 1 : 0));
        dest.writeString(forceLinkText);
        dest.writeString(logo);
        dest.writeByte((byte) (publicMessage ? 1 : 0));
        dest.writeString(lastChanged);
        dest.writeString(marketLogo);
        dest.writeString(smsNumber);
        dest.writeInt(versionCode);
        dest.writeByte((byte) (required ? 1 : 0));
    }
}
