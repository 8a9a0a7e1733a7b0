/*
 * Decides whether a unit may request an ad and then starts the AdRequest. load looks the unit up
 * in the unit store and stores it on the controller; in mode 1 only, it first applies the unit's
 * pacing rule, while show modes request at once. Non-reward units are paced either by a request
 * count or by minutes since a stored time, and both are written back to the unit store. setMode,
 * and setCachedAd for mode 3, must be called before load, because requestAd passes both to
 * AdRequest.
 */
package com.dallero.sdk.request;

import android.util.Log;

import com.dallero.sdk.adview.adutils.ADResultListener;
import com.dallero.sdk.adview.adutils.AdLoadListener;
import com.dallero.sdk.ha.hA.AdObject;
import com.dallero.sdk.ha.hA.AdUnit;
import com.dallero.sdk.data.ad.request.AdUnitType;
import com.dallero.sdk.data.local.db.unit.UnitModel;
import com.dallero.sdk.util.Logger;
import com.dallero.sdk.Ha.SdkUtils;
import com.dallero.sdk.common.StateChecker;
import com.dallero.sdk.hA.AdController;
import com.dallero.sdk.display.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UnitHandler {
    private final String unitId;
    private int mode;
    private AdObject cachedAd = null;
    private AdController controller;
    private static String TAG = "UnitHandler";

    public UnitHandler(String unitId, AdController controller) {
        this.unitId = unitId;
        this.controller = controller;
    }

    /**
     * The tracker session is checked before every request. The unit's own id is passed both as the
     * request's unit and as the tag for its no-network error.
     */
    private void requestAd(AdUnit unit) {
        controller.getTimeTracker().checkSession();
        AdRequest adRequest = new AdRequest(controller, unit.getUnitId());
        adRequest.request(cachedAd, unit.getUnitId(), mode);
    }

    /**
     * Reward units skip pacing entirely. The first time a unit is seen it is inserted with count 1
     * and refused with adUnitNotReady, so it cannot load on that attempt.
     */
    private void checkIntervalAndRequest(AdUnit unit) {
        if (!AdUnitType.REWARD.equals(unit.getType())) {
            UnitModel store = controller.getDatabase().getUnitStore();
            AdUnit storedUnit = store.getUnit(unit.getUnitId());
            if (storedUnit == null) {
                unit.setUnitNumber(1);
                store.insertUnit(unit);
                controller.reportLoadError(unitId, AdLoadListener.LoadErrorStatus.adUnitNotReady);
                return;
            }
            // The unit's value holds the interval, a count or a number of minutes; text that is
            // not a number makes parseInt throw.
            int interval = Integer.parseInt(unit.getValue());
            Logger.logAt("interval-->" + interval, Log.DEBUG);
            if (!unit.isTimeSet()) { //number based
                // Example: a stored count of 2 with interval 3 gives 3 % 3 == 0, so a request is
                // made; a stored count of 3 gives 4 % 3 == 1, so the unit is not ready. The count
                // is saved before this check, so refused attempts also advance it.
                int unitNumber = storedUnit.getUnitNumber() + 1;
                int number = unitNumber % interval;
                store.updateUnitCount(unitNumber, unit.getName(), unit.getType(), storedUnit.getUnitId(), unit.isTimeSet());
                Logger.debug("count->" + unitNumber + "result->" + number);
                if (number != 0) {
                    controller.reportLoadError(unitId, AdLoadListener.LoadErrorStatus.adUnitNotReady);
                    return;
                }

            } else { //time based
                // Extra holds the date and the time joined by three spaces, the layout written by
                // UnitUpdater and by the update below.
                String[] pair = storedUnit.getExtra().split("   "); //first is date, next is time
                Date firstTime = parseDateTime(pair[0], pair[1]);
                Date currentTime = parseDateTime(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), new SimpleDateFormat("HH:mm:ss").format(new Date()));
                long minutesBetween = SdkUtils.minutesBetween(firstTime, currentTime);
                // With an interval of 10 and 7 minutes elapsed, the unit is refused. The stored
                // time is updated only when a request is allowed, so the wait is measured from the
                // last allowed request.
                if (minutesBetween < interval) {
                    controller.reportLoadError(unitId, AdLoadListener.LoadErrorStatus.adUnitNotReady);
                    return;
                } else {
                    store.updateUnitTime(AppUtils.format(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "   " + new SimpleDateFormat("HH:mm:ss").format(new Date())), unit.getName(), unit.getType(), storedUnit.getUnitId(), unit.isTimeSet());
                }
            }
        }
        requestAd(unit);
    }

    /**
     * Builds a Date from "yyyy-MM-dd" and "HH:mm:ss" strings. One is subtracted from the month
     * because Calendar months start at 0. Fields not set here, such as milliseconds, keep their
     * values from the current instant.
     */
    private Date parseDateTime(String date, String time) {
        String[] datePart = date.split("-");
        String[] timePart = time.split(":");
        int year = Integer.parseInt(datePart[0]);
        int month = Integer.parseInt(datePart[1]);
        int day = Integer.parseInt(datePart[2]);
        int hours = Integer.parseInt(timePart[0]);
        int minutes = Integer.parseInt(timePart[1]);
        int seconds = Integer.parseInt(timePart[2]);
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.DATE, day);
        cal.set(Calendar.HOUR, hours);
        cal.set(Calendar.MINUTE, minutes);
        cal.set(Calendar.SECOND, seconds);
        return cal.getTime();
    }

    /**
     * The unit is stored on the controller before any request, because openAd later reads it
     * through getAdUnit for ADView.
     */
    private void handleUnit(AdUnit unit) {
        controller.setAdUnit(unit);
        if (mode == 1)
            checkIntervalAndRequest(unit);
        else {
            requestAd(unit);
        }
    }

    public void load() {
        if (!StateChecker.isAvailable(controller)) {
            return;
        }
        if (!StateChecker.isReady(controller)) {
            controller.reportResult(ADResultListener.ADResult.internalError);
            return;
        }
        UnitModel store = controller.getDatabase().getUnitStore();
        AdUnit unit = store.getUnit(unitId);
        // An unknown unit gives adUnitNotFound for a load and internalError for a show.
        if (unit == null) {
            if (mode == 1)
                controller.reportLoadError(unitId, AdLoadListener.LoadErrorStatus.adUnitNotFound);
            else
                controller.reportResult(ADResultListener.ADResult.internalError);
        } else {
            handleUnit(unit);
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setCachedAd(AdObject cachedAd) {
        this.cachedAd = cachedAd;
    }
}
