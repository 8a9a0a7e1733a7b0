/*
 * Sends the initialize POST request and turns its outcome into a single boolean for the
 * controller's init callback. buildInitParams puts the stored token, device id, test mode and
 * location into the request body, together with the package name and the network operator name.
 * The response callback parses a 200 body with InitResponseParser before reporting success. It
 * reports failure when there is no network, when the response is null or when the status is
 * anything else.
 */
package com.dallero.sdk.ha.request;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dallero.sdk.Ha.ErrorReporter;
import com.dallero.sdk.util.Logger;
import com.dallero.sdk.hA.AdController;
import com.dallero.sdk.ha.http.HttpMethod;
import com.dallero.sdk.ha.http.HttpResponse;
import com.dallero.sdk.ha.http.RequestExecutor;
import com.dallero.sdk.ha.http.RequestSpec;
import com.dallero.sdk.ha.http.ResponseCallback;
import com.dallero.sdk.ha.ha.hA.StatePrefs;

import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * gets the settings and loggers from ad controller
 * to initialize by server and other needed modules
 * and report the responses
 */
public class Initializer {
    /**
     * If any put throws, the error is reported and the object is returned filled up to the failing
     * put, so the request can go out with fewer keys.
     */
    private static JSONObject buildInitParams(StatePrefs settings, ErrorReporter errorReporter
            , String packageName, String telecommunicationsOperator) {
        String token = settings.getToken();
        int deviceId = settings.getDeviceId();
        JSONObject data = null;
        try {
            data = new JSONObject();
            data.put("token", token);
            data.put("package", packageName);
            data.put("device_id", deviceId);
            data.put("sdkv", "3.0.13");
            data.put("sdkt", 1);
            data.put("operator", telecommunicationsOperator);
            data.put("cache_ad", 1);
            // Test mode is sent as 1 or 0 rather than as a JSON boolean.
            data.put("mode", settings.isTestMode() ? 1 : 0);
            data.put("lat", settings.getLat());
            data.put("lon", settings.getLon());
        } catch (Exception e) {
            errorReporter.report(e, "SdkInitialize", "createDataParams");
        }
        return data;
    }

    /**
     * calls initialize api for get initial data.
     */
    public static void initialize(final AdController adController) {
        RequestSpec spec = new RequestSpec(1, HttpMethod.POST, adController.getConfig());
        final TelephonyManager telephonyManager = (TelephonyManager) adController.getContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // An empty operator name is sent when the telephony service is not available.
        String networkOperatorName = "";
        if (telephonyManager != null)
            networkOperatorName = telephonyManager.getNetworkOperatorName();
        RequestExecutor executor = new RequestExecutor(spec, adController.getErrorReporter()
                , adController.getConnectivityManager());
        executor.setParameters(Initializer.buildInitParams(adController.getSettings()
                , adController.getErrorReporter(), adController.getAppPackage(), networkOperatorName)
        );
        executor.execute(new ResponseCallback() {
            @Override
            public void onResponse(HttpResponse response) {
                // A null response is logged and reported to the init callback as a failure.
                if (null == response) {
                    adController.getInitCallback().onResult(false);
                    Logger.error("error on initialize", Log.WARN);
                    return;
                }
                // Only 200 counts as success. Any other code, including other 2xx codes, reports
                // false after the code and body are logged.
                if (response.getCode() == HttpURLConnection.HTTP_OK) {
                    // The body is parsed before success is reported, so listeners see the stored
                    // token and other settings.
                    InitResponseParser.parse(adController, response.getBody());
                    adController.getInitCallback().onResult(true);
                } else {
                    adController.getInitCallback().onResult(false);
                    Logger.debug("Initialize Error with Code[" + response.getCode() + "], message:[" + response.getBody() + "]");
                    Logger.error("error on initialize", Log.WARN);
                }

            }

            @Override
            public void onNoNetwork() {
                adController.getInitCallback().onResult(false);
                Logger.error("error on initialize", Log.WARN);
            }
        });
    }
}
