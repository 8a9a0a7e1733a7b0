/*
 * Plain holder for one creative (an id, a link and a list of media file strings) that is set and
 * read through accessors, with no parsing or Parcel support.
 */
package com.dallero.sdk.ha.hA;

import java.util.Vector;

public class CreativeItem {

    private int creativeId;

    private String creativeLink;

    /**
     * The setter stores the caller's Vector itself and the getter hands back that same object, so
     * a change made by either side shows in both; it is null until set.
     */
    private Vector<String> mediaFiles;

    public Vector<String> getMediaFiles() {
        return mediaFiles;
    }

    public String getCreativeLink() {
        return creativeLink;
    }

    public int getId() {
        return creativeId;
    }

    public void setId(int creativeId) {
        this.creativeId = creativeId;
    }

    public void setCreativeLink(String creativeLink) {
        this.creativeLink = creativeLink;
    }

    public void setMediaFiles(Vector<String> mediaFiles) {
        this.mediaFiles = mediaFiles;
    }

    @Override
    public String toString() {
        return "CreativeItem{" +
                "creativeId=" + creativeId +
                ", creativeLink='" + creativeLink + '\'' +
                ", mediaFiles=" + mediaFiles +
                '}';
    }
}
