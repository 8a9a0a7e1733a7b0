/*
 * Sends one POST request to the ad server for a unit and routes the reply either to
 * AdResultHandler or to the controller's listeners. request builds a RequestSpec and a
 * RequestExecutor, gets the JSON body from buildParams according to the mode, and the executor's
 * callback hands the HttpResponse to handleResponse. Mode 1 is an ad load; handleResponse and the
 * no-network callback treat every other mode as a show, so their failures go to reportLoadError
 * for mode 1 and to reportResult otherwise. Orientation is read once, in the constructor, and
 * reused for every request this instance sends.
 */
package com.dallero.sdk.request;

import android.util.Log;

import com.dallero.sdk.adview.adutils.ADResultListener;
import com.dallero.sdk.adview.adutils.AdLoadListener;
import com.dallero.sdk.ha.hA.AdObject;
import com.dallero.sdk.ha.http.HttpMethod;
import com.dallero.sdk.ha.http.HttpResponse;
import com.dallero.sdk.ha.http.RequestExecutor;
import com.dallero.sdk.ha.http.RequestSpec;
import com.dallero.sdk.ha.http.ResponseCallback;
import com.dallero.sdk.Ha.ErrorReporter;
import com.dallero.sdk.util.Logger;
import com.dallero.sdk.hA.AdController;
import com.dallero.sdk.display.util.AppUtils;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class AdRequest {
    /**
     * Passed to the error reporter as the source name of failures raised in this class.
     */
    private static String TAG = "AdRequest";
    private AdController controller;
    private String unitId;
    private int orientation;
    private AdObject cachedAd;
    private AdResultHandler responseHandler;

    AdRequest(AdController controller, String unitId) {
        this.controller = controller;
        this.unitId = unitId;
        // Captured only at construction, so a later rotation does not change the orientation this
        // instance sends.
        orientation = AppUtils.getOrientation(controller.getContext());
        responseHandler = new AdResultHandler();

    }

    /**
     * The token is read from the controller's settings on each call. The method returns null only
     * after logging and reporting an exception, and buildParams turns that null into an
     * internalError load error.
     */
    private JSONObject createAdParams(ErrorReporter reporter, int orientation, String unit) {
        JSONObject params;
        String token = controller.getSettings().getToken();
        try {
            params = new JSONObject();
            params.put("token", token);
            params.put("unit", unit);
            params.put("orient", orientation);
            return params;
        } catch (JSONException e) {
            Logger.logAt("<<<------ Exception on Ad : Error 11114 ------>>>", Log.WARN);
            reporter.report(e, TAG, "createAdParams");
        } catch (Exception e) {
            Logger.logAt("<<<------ Exception on Ad : Error 15101 ------>>>", Log.WARN);
            reporter.report(e, TAG, "createAdParams");
        }
        return null;
    }

    /**
     * Returns null only when the put throws; buildParams then reports internalError as a show
     * result rather than as a load error.
     */
    private JSONObject createValidityParams(ErrorReporter reporter, String token) {
        JSONObject params = new JSONObject();
        try {
            params.put("token", token);
            return params;
        } catch (JSONException e) {
            Logger.logAt("<<<------ Exception on Ad : Error 11113 ------>>>", Log.WARN);
            reporter.report(e, TAG, "addValidityCheckParam");
            return null;
        }
    }

    /**
     * A mode other than 1, 2 or 3 leaves jsonObject null and returns it without any report, so
     * request sends nothing.
     */
    private JSONObject buildParams(AdObject ad, int mode) {
        JSONObject jsonObject = null;
        // Modes 1 and 2 send token, unit and orientation. Mode 3 sends only the cached ad's token.
        if (mode == 1 || mode == 2) {
            jsonObject = createAdParams(controller.getErrorReporter(), orientation, unitId);
            if (jsonObject == null) {
                // In mode 2 a failure here is reported through the load listener, even though the
                // request belongs to a show.
                controller.reportLoadError(unitId, AdLoadListener.LoadErrorStatus.internalError);
                return null;
            }
        }
        if (mode == 3) {
            jsonObject = createValidityParams(controller.getErrorReporter(), ad.getToken());
            if (jsonObject == null) {
                controller.reportResult(ADResultListener.ADResult.internalError);
                return null;
            }
        }
        return jsonObject;
    }

    /**
     * A null response is logged and reported as internalError. HTTP 200 leads to handleLoad with
     * the body in mode 1, or to handleShow otherwise; any other status goes to the matching error
     * handler.
     */
    private void handleResponse(HttpResponse response, int mode) {
        if (response == null) {
            if (mode == 1)
                controller.reportLoadError(unitId, AdLoadListener.LoadErrorStatus.internalError);
            else
                controller.reportResult(ADResultListener.ADResult.internalError);
            Logger.logAt("<<<------ Exception on Ad : Error 231 ------>>>", Log.WARN);
            return;
        }

        switch (response.getCode()) {
            case HttpURLConnection.HTTP_OK:
                if (mode == 1) {
                    // The load is timed here, before parsing, so the mark does not depend on
                    // whether handleLoad succeeds.
                    controller.getTimeTracker().markOperation("Load");
                    responseHandler.handleLoad(response.getBody(), unitId, controller);
                } else
                    responseHandler.handleShow(controller, unitId);
                break;
            // 404 shares the default branch, so every status other than 200 takes this path.
            case HttpURLConnection.HTTP_NOT_FOUND:
            default:
                if (mode == 1) {
                    controller.getTimeTracker().markOperation("Load");
                    responseHandler.handleLoadError(response, unitId, controller);
                } else {
                    // A failed show is marked here; a successful one is marked later, inside
                    // AdResultHandler.openAd.
                    controller.getTimeTracker().markOperation("Show");
                    responseHandler.handleShowError(response, unitId, controller);
                }

        }
    }

    /**
     * Load requests (type 1) use request type 3 in the RequestSpec and every other type uses 4;
     * for example, a mode 3 validity check goes out as type 4. When buildParams returns null, the
     * error has already been reported and the executor is never run. The tag is used only for the
     * no-network load error.
     */
    void request(AdObject cachedAd, final String tag, final int type) {
        this.cachedAd = cachedAd;
        int requestType = type == 1 ? 3 : 4;
        RequestSpec spec = new RequestSpec(requestType, HttpMethod.POST, controller.getConfig());
        RequestExecutor executor = new RequestExecutor(spec, controller.getErrorReporter(), controller.getConnectivityManager());
        JSONObject jsonObject = buildParams(cachedAd, type);
        if (jsonObject == null)
            return;
        executor.setParameters(jsonObject);
        // The no-network path reports the failure without marking the time tracker, unlike
        // handleResponse.
        executor.execute(new ResponseCallback() {
            @Override
            public void onNoNetwork() {
                if (type == 1)
                    controller.reportLoadError(tag, AdLoadListener.LoadErrorStatus.noInternetAccess);
                else
                    controller.reportResult(ADResultListener.ADResult.noInternetAccess);
            }

            @Override
            public void onResponse(HttpResponse httpResponse) {
                handleResponse(httpResponse, type);
            }
        });
    }
}
