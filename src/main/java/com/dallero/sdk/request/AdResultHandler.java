/*
 * Turns server replies for ad loads and shows into ad-store updates, ad display and listener calls
 * on the AdController. handleLoad parses the new ad, saves it and reports success; handleShow
 * reads the stored ad back and opens it. The two error handlers read an integer "code" from the
 * JSON body and map it to a listener status. Every method receives the controller and unit as
 * arguments, and the class keeps no state of its own.
 */
package com.dallero.sdk.request;

import android.content.Intent;
import android.util.Log;

import com.dallero.sdk.adview.ADView;
import com.dallero.sdk.adview.adutils.ADResultListener;
import com.dallero.sdk.adview.adutils.AdLoadListener;
import com.dallero.sdk.adview.adutils.ErrorCodes;
import com.dallero.sdk.ha.hA.AdObject;
import com.dallero.sdk.ha.hA.BaseItem;
import com.dallero.sdk.ha.http.HttpResponse;
import com.dallero.sdk.ha.ha.ha.adstats.StatItem;
import com.dallero.sdk.util.Logger;
import com.dallero.sdk.common.StateChecker;
import com.dallero.sdk.hA.AdController;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

class AdResultHandler {
    /**
     * The test flag is stored as 1 or 0. The row id returned by the stat insert becomes the
     * controller's request id; when the database or stat store is null, nothing is recorded and
     * the request id stays unchanged.
     */
    private static void recordImpression(AdObject ad, String unit, AdController controller) {
        StatItem item = new StatItem();
        item.setUnitCode(unit);
        item.setAdId(ad.getId());
        item.setTestMode(controller.getSettings().isTestMode() ? 1 : 0);
        item.setAdToken(ad.getToken());
        if (controller.getDatabase() != null && controller.getDatabase().getStatStore() != null) {
            controller.setRequestId(controller.getDatabase().getStatStore().insert(item));
        }
    }

    /**
     * Returns without recording anything if the controller's context is null. Otherwise it records
     * the impression and marks "Show"; ad type 0 is displayed through showAdOnLoad, and any other
     * type opens an ADView activity with the ad and the controller's current unit.
     */
    private static void openAd(AdObject ad, String unit, AdController controller) {
        if (new WeakReference<>(controller.getContext()).get() == null)
            return;
        recordImpression(ad, unit, controller);
        Logger.debugAt(controller.getAdSpec().toString(), 1);
        controller.getTimeTracker().markOperation("Show");
        if (ad.getAdType() == 0) {
            controller.showAdOnLoad(ad);
        } else {
            Intent intent = ADView.newIntent(controller.getContext(), ad, controller.getAdUnit());
            controller.getContext().startActivity(intent);
        }
    }

    /**
     * The body must be JSON with an integer "code"; if parsing fails or the key is missing, the
     * result is internalError. For example, {"code":4007} becomes adUnitDisabled, and an unlisted
     * code such as 5000 becomes internalError.
     */
    void handleLoadError(HttpResponse response, String unit, AdController controller) {
        int responseCode;
        try {
            responseCode = new JSONObject(response.getBody()).getInt("code");
        } catch (JSONException e) {
            e.printStackTrace();
            controller.reportLoadError(unit, AdLoadListener.LoadErrorStatus.internalError);
            return;

        }
        AdLoadListener.LoadErrorStatus status;
        switch (responseCode) {
            case 4009:
                status = AdLoadListener.LoadErrorStatus.appNotFound;
                break;
            case 4007:
                status = AdLoadListener.LoadErrorStatus.adUnitDisabled;
                break;
            case ErrorCodes.CODE_NO_AD_READY:
                status = AdLoadListener.LoadErrorStatus.noAdReady;
                break;
            default:
                status = AdLoadListener.LoadErrorStatus.internalError;
        }
        controller.reportLoadError(unit, status);

    }

    /**
     * The switch tests the HTTP status, not the body code. Only a 404 whose body code is 4005
     * yields tokenExpired and deletes the stored ad for the unit, so the next loadAd fetches a new
     * one. Every path that parses the body ends with an internalError load error as well as the
     * show result.
     */
    void handleShowError(HttpResponse response, String unit, AdController controller) {
        int responseCode;
        try {
            responseCode = new JSONObject(response.getBody()).getInt("code");
        } catch (JSONException e) {
            e.printStackTrace();
            controller.reportResult(ADResultListener.ADResult.internalError);
            return;
        }
        switch (response.getCode()) {
            case HttpURLConnection.HTTP_NOT_FOUND:
                if (responseCode == 4005) {
                    controller.reportResult(ADResultListener.ADResult.tokenExpired);
                    if (controller.getDatabase() != null)
                        controller.getDatabase().getAdStore().removeAd(unit);
                } else controller.reportResult(ADResultListener.ADResult.internalError);
                break;
            default:
                controller.reportResult(ADResultListener.ADResult.internalError);
        }
        controller.reportLoadError(unit, AdLoadListener.LoadErrorStatus.internalError);
    }

    /**
     * Opens the ad already stored for the unit, not one taken from the response body. An
     * unavailable controller returns silently, and one that is not ready reports internalError.
     */
    public void handleShow(AdController controller, String unit) {
        if (!StateChecker.isAvailable(controller))
            return;
        if (!StateChecker.isReady(controller)) {
            controller.reportResult(ADResultListener.ADResult.internalError);
            return;
        }
        AdObject ad = controller.getDatabase().getAdStore().getAd(unit);
        controller.setAdSpec(ad);
        openAd(ad, unit, controller);
    }

    public void handleLoad(String result, String unit, AdController controller) {
        if (!StateChecker.isAvailable(controller))
            return;
        if (!StateChecker.isReady(controller)) {
            controller.reportResult(ADResultListener.ADResult.internalError);
            return;
        }
        // The parsed ad is saved with a CREATED_AT_PATTERN timestamp, the pattern with which
        // AdShowHandler.isCacheValid parses the creation time.
        AdObject ad = new AdObject().parseAd(controller.getErrorReporter(), result);
        // The unit code is set before saving, so AdShowHandler can later delete the stored ad by
        // ad.getUnitCode().
        ad.setUnitCode(unit);
        controller.setAdSpec(ad);

        SimpleDateFormat dateFormat = new SimpleDateFormat(BaseItem.CREATED_AT_PATTERN);
        String currentDateTime = dateFormat.format(new Date()); // Find today date & time
        controller.getDatabase().getAdStore().saveAd(ad, currentDateTime, unit);
        Logger.debugAt("Success response result", Log.DEBUG);
        // The ad's token goes to the load listener together with the unit.
        controller.reportLoadSuccess(unit, ad.getToken());
    }
}
