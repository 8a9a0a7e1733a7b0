/*
 * Both hooks serve the web clients built on this class. One forwards a tracking id to
 * AdLoader.sendStatItem. The other records an ad's package with its ad id, token, unit code, day
 * and creation time in the package store.
 */
package com.dallero.sdk.core;

import com.dallero.sdk.hA.AdController;
import com.dallero.sdk.hA.AdLoader;
import com.dallero.sdk.ha.ha.ha.packagetrack.PackageModel;
import com.dallero.sdk.ha.ha.ha.packagetrack.PackageTableItem;
import com.dallero.sdk.ha.hA.AdObject;
import com.dallero.sdk.ha.hA.BaseItem;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Base of the ad web clients: sends an ad's stats, and keeps the package a clicked ad promotes
 * so TrackerSync can report its install.
 */
public class AdTrackingClient {

    protected void trackEvent(AdController adController, long trackingId) {
        AdLoader.sendStatItem(adController, trackingId);
    }

    protected void trackEvent(AdController adController, AdObject ad) {
        // Ads with no package name leave the store untouched.
        if (ad == null || ad.getPackageName() == null || "".equals(ad.getPackageName())) return;
        PackageTableItem item = new PackageTableItem();
        item.setPackageName(ad.getPackageName());
        item.setAdId(ad.getId());
        item.setToken(ad.getToken());
        item.setAdUnitId(ad.getUnitCode());
        // The day is kept as a yyyyMMdd number, so a later day always compares greater.
        item.setDate(Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date())));
        item.setCreatedAt(new SimpleDateFormat(BaseItem.CREATED_AT_PATTERN).format(new Date()));
        PackageModel packages = adController.getDatabase().getPackageStore();
        PackageTableItem stored = packages.findByPackageName(ad.getPackageName());
        // The store keeps one row per package name: a new ad for a stored package updates that row
        // instead of adding a second.
        if (stored == null) packages.insert(item);
        else packages.updateItem(item, stored);
    }
}
