/*
 * Entry point for loading and showing an ad by unit id; it uses the local ad store to decide
 * whether a server request is needed. loadAd reports success at once when an ad is already stored,
 * and otherwise runs UnitHandler in mode 1. showAd needs a stored ad: one still within the
 * configured cache time is sent for a validity check in mode 3, while an older one is deleted and
 * a fresh show request is made in mode 2.
 */
package com.dallero.sdk.request;

import android.util.Log;

import com.dallero.sdk.adview.adutils.ADResultListener;
import com.dallero.sdk.ha.hA.AdObject;
import com.dallero.sdk.ha.hA.BaseItem;
import com.dallero.sdk.Ha.ErrorReporter;
import com.dallero.sdk.util.Logger;
import com.dallero.sdk.Ha.SdkUtils;
import com.dallero.sdk.common.StateChecker;
import com.dallero.sdk.hA.AdController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AdShowHandler {
    private AdController controller;

    public AdShowHandler(AdController controller) {
        this.controller = controller;
    }

    /**
     * Formats the current time with the same pattern and parses it back, so both dates have the
     * same precision. Element 2 of SdkUtils.timeBetween must be strictly below validity: with
     * validity 3, a value of 2 passes and 3 fails. A parse failure is reported and counts as
     * invalid.
     */
    private static boolean isCacheValid(ErrorReporter reporter, AdObject ad, int validity) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(BaseItem.CREATED_AT_PATTERN);
        String currentDateTime = dateFormat.format(new Date());

        try {
            Date adCreationDate = dateFormat.parse(ad.getCreatedAt());
            Date currentDate = dateFormat.parse(currentDateTime);
            int[] resultArray = SdkUtils.timeBetween(adCreationDate, currentDate);
            if (resultArray[2] < validity) {
                return true;
            }
        } catch (ParseException e) {
            Logger.logAt("<<<------ Exception on Ad : Error 16100 ------>>>", Log.WARN);
            reporter.report(e, "AdRequestController", "validateCachedAd");
        }

        return false;
    }

    public void showAd(String unit) {
        if (!StateChecker.isAvailable(controller)) {
            return;
        }
        if (!StateChecker.isReady(controller)) {
            controller.reportResult(ADResultListener.ADResult.internalError);
            return;
        }
        AdObject ad = controller.getDatabase().getAdStore().getAd(unit);
        if (ad != null) {
            int cacheValidityInDays = controller.getConfig().getCacheTime();
            boolean isValid = isCacheValid(controller.getErrorReporter(), ad, cacheValidityInDays);
            UnitHandler handler = new UnitHandler(unit, controller);
            int mode;
            if (isValid) {
                handler.setCachedAd(ad);
                mode = 3;
            } else {
                // The outdated ad is deleted before the request, so mode 2 carries no cached ad
                // and sends unit and orientation instead of a token.
                controller.getDatabase().getAdStore().removeAd(ad.getUnitCode());
                mode = 2;
            }
            handler.setMode(mode);
            handler.load();
        } else {
            // Without a stored ad nothing is requested; only noAdReady is reported.
            Logger.logAt("There is No Ad Loaded, you must call LoadAd() first.", Log.WARN);
            controller.reportResult(ADResultListener.ADResult.noAdReady);
        }

    }

    public void loadAd(String unitId) {
        if (!StateChecker.isAvailable(controller)) {
            return;
        }
        if (!StateChecker.isReady(controller)) {
            controller.reportResult(ADResultListener.ADResult.internalError);
            return;
        }
        AdObject ad = controller.getDatabase().getAdStore().getAd(unitId);
        // The stored ad is returned without an age check; its age is checked only when it is
        // shown.
        if (ad != null)
            controller.reportLoadSuccess(ad.getUnitCode(), ad.getToken());
        else {
            UnitHandler unitHandler = new UnitHandler(unitId, controller);
            unitHandler.setMode(1);
            unitHandler.load();
        }
    }
}
