/*
 * Holds one row of TABLE_PACKAGE_INSTALLED as package-private fields, filled by
 * PackageModel.fromCursor and written back by PackageModel.toValues. The four status flags are
 * ints that PackageModel compares with 1 and sets to 1 through its mark methods.
 */
package com.dallero.sdk.ha.ha.ha.packagetrack;

import com.dallero.sdk.ha.hA.BaseItem;

public class PackageTableItem extends BaseItem {

    @Override
    public String toString() {
        // Lists every field; unlike StatItem, it does not append BaseItem's toString.
        return "PackageTableItem{" +
                "id=" + id +
                ", packageName='" + packageName + '\'' +
                ", created_at='" + createdAt + '\'' +
                ", token='" + token + '\'' +
                ", adUnitId='" + adUnitId + '\'' +
                ", advId=" + adId +
                ", multimediaId=" + multimediaId +
                ", prizeEnable=" + prizeEnable +
                ", date=" + date +
                ", bid=" + bid +
                ", isSent=" + isSent +
                ", isInstalled=" + isInstalled +
                ", isRemoved=" + isRemoved +
                ", isRemoveSent=" + isRemoveSent +
                '}';
    }

    /**
     * Package-private so that PackageModel.fromCursor can assign id, prizeEnable, multimediaId and
     * bid, which have no setters.
     */
    String adUnitId;
    int bid;
    /**
     * An integer day that PackageModel.deleteStale subtracts from its day argument; it is separate
     * from createdAt, which purge uses.
     */
    int date;
    /**
     * KEY_ID. toValues leaves it out, and PackageModel updates and deletes target rows by this
     * value.
     */
    int id;
    /**
     * The flags are ints, and their getters end in Flag and return the int rather than a boolean.
     */
    int isInstalled;
    int isRemoveSent;
    int isRemoved;
    int isSent;
    int adId;
    int multimediaId;
    int prizeEnable;
    String token;
    /**
     * This is text in the CREATED_AT_PATTERN pattern. It may be null or empty until
     * PackageModel.cleanUp stamps it.
     */
    String createdAt;
    /**
     * Matched by PackageModel.findByPackageName.
     */
    String packageName;

    public String getAdUnitId() {
        return this.adUnitId;
    }

    public String getToken() {
        return this.token;
    }

    public String getCreatedAt() {
        return this.createdAt;
    }

    public int getBid() {
        return this.bid;
    }

    public int isRemoveSentFlag() {
        return this.isRemoveSent;
    }

    public int isRemovedFlag() {
        return this.isRemoved;
    }

    public int isSentFlag() {
        return this.isSent;
    }

    public int isInstalledFlag() {
        return this.isInstalled;
    }

    public int getDate() {
        return this.date;
    }

    public int getPrizeEnable() {
        return this.prizeEnable;
    }

    public int getAdId() {
        return this.adId;
    }

    public int getMultimediaId() {
        return this.multimediaId;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public int getId() {
        return this.id;
    }

    public void setRemoveSent(int isRemoveSent) {
        this.isRemoveSent = isRemoveSent;
    }

    public void setRemoved(int isRemoved) {
        this.isRemoved = isRemoved;
    }

    public void setSent(int isSent) {
        this.isSent = isSent;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setInstalled(int isInstalled) {
        this.isInstalled = isInstalled;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setAdId(int adId) {
        this.adId = adId;
    }

    public void setPackageName(String packageName){
        this.packageName = packageName;
    }
}
