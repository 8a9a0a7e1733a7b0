/*
 * Sends one system request and applies its result to the AdController's settings and database.
 * Callers configure it through the setters, and then send routes the main-thread response by
 * request type. Token checks report a TokenResult to the listener. Registration stores the device
 * id and runs Initializer. Statistics, install and uninstall responses update the stat and package
 * stores. A null response or a missing network only notifies the token listener, or logs for
 * registration.
 */
package com.dallero.sdk.ha.request;

import android.util.Log;

import com.dallero.sdk.common.StateChecker;
import com.dallero.sdk.util.Logger;
import com.dallero.sdk.adview.adutils.ADResultListener;
import com.dallero.sdk.adview.adutils.VerifyTokenListener;
import com.dallero.sdk.hA.AdController;
import com.dallero.sdk.hA.TrackerSync;
import com.dallero.sdk.ha.http.HttpResponse;
import com.dallero.sdk.ha.http.RequestExecutor;
import com.dallero.sdk.ha.http.RequestSpec;
import com.dallero.sdk.ha.http.ResponseCallback;
import com.dallero.sdk.ha.ha.ha.packagetrack.PackageTableItem;

import java.net.HttpURLConnection;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemRequest extends BaseRequest {

    private JSONObject parameters;
    private AdController controller;
    private long requestId;
    private PackageTableItem packageItem;
    private VerifyTokenListener verifyTokenListener;
    private RequestSpec requestSpec;
    private String[] syncIds;

    public SystemRequest(AdController controller, RequestSpec requestSpec) {
        this.controller = controller;
        this.requestSpec = requestSpec;
    }

    /**
     * A 200 gives SUCCESS. A 404 is decoded from its JSON "code" field: 4004, 4005 and 4006 give
     * TOKEN_NOT_FOUND, TOKEN_EXPIRED and NOT_USED. Any other code, unparseable JSON or any other
     * status gives INTERNAL_ERROR. The listener must be set before send for type 8.
     */
    private void onTokenResponse(HttpResponse response) {
        if (response.getCode() == HttpURLConnection.HTTP_OK) {
            verifyTokenListener.onTokenVerified(VerifyTokenListener.TokenResult.SUCCESS);
        } else if (response.getCode() == HttpURLConnection.HTTP_NOT_FOUND) {
            try {
                // optInt gives 0 when "code" is missing or not numeric, and 0 falls through to
                // INTERNAL_ERROR.
                int code = new JSONObject(response.getBody()).optInt("code");
                if (code == 4004) {
                    verifyTokenListener.onTokenVerified(VerifyTokenListener.TokenResult.TOKEN_NOT_FOUND);
                } else if (code == 4005) {
                    verifyTokenListener.onTokenVerified(VerifyTokenListener.TokenResult.TOKEN_EXPIRED);
                } else if (code == 4006) {
                    verifyTokenListener.onTokenVerified(VerifyTokenListener.TokenResult.NOT_USED);
                } else {
                    verifyTokenListener.onTokenVerified(VerifyTokenListener.TokenResult.INTERNAL_ERROR);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                verifyTokenListener.onTokenVerified(VerifyTokenListener.TokenResult.INTERNAL_ERROR);
            }
        } else {
            verifyTokenListener.onTokenVerified(VerifyTokenListener.TokenResult.INTERNAL_ERROR);
        }
    }

    // Request types: 5 = statistics, 6 = install, 7 = uninstall
    private void onAdResponse(HttpResponse response) {
        // Returns silently when the controller fails the availability check. If it is available
        // but not ready, internalError is reported instead.
        if (!StateChecker.isAvailable(controller)) return;
        if (!StateChecker.isReady(controller)) {
            controller.reportResult(ADResultListener.ADResult.internalError);
            return;
        }
        // Only a 500 status skips the updates; every other code, 404 included, is treated as
        // handled.
        if (response.getCode() != HttpURLConnection.HTTP_INTERNAL_ERROR) {
            if (requestSpec.getType() == 5) {
                controller.notifyRewardReady();
                // The sent stat row (the id given through setRequestId) is removed.
                controller.getDatabase().getStatStore().deleteById(requestId);
                controller.setAdInProgress(false);
                TrackerSync.sendAll(controller);
            } else if (requestSpec.getType() == 6){
                // Package updates need setPackageItem. Without it, the response changes nothing.
                if (packageItem != null) {
                    controller.getDatabase().getPackageStore().markSent(packageItem.getId());
                }
            }else if (requestSpec.getType() == 7){
                if (packageItem != null) {
                    controller.getDatabase().getPackageStore().markInstalled(packageItem.getId());
                    controller.getDatabase().getPackageStore().markRemoved(packageItem.getId());
                }
            }
        }

    }

    /**
     * Only a 200 whose JSON "did" is a positive integer changes state; {"did":42} stores 42 and
     * runs Initializer. {"did":0}, a missing field, another status or bad JSON leave settings as
     * they were, and JSON errors are only printed.
     */
    private void onInitiateResponse(HttpResponse response) {
        if (response.getCode() == HttpURLConnection.HTTP_OK) {
            try {
                int deviceId = new JSONObject(response.getBody()).optInt("did");
                if (deviceId > 0) {
                    controller.getSettings().setDeviceId(deviceId);
                    // Clears the reset flag and marks the SDK ready before calling
                    // Initializer.initialize, so the callback sees the new state.
                    controller.getSettings().setNeedResetDevice(false);
                    controller.getSettings().setInitializeDone(true);
                    Initializer.initialize(controller);
                    Logger.log("Initiate successful", Log.VERBOSE);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // Request types: 2 = register, 5-7 = ad statistics/install/uninstall, 8 = token validation
    private void handleResponse(HttpResponse response) {
        // A null response means HttpClient reported an exception, or the method was neither GET
        // nor POST.
        if (response == null) {
            if (requestSpec.getType() == 8) {
                verifyTokenListener.onTokenVerified(VerifyTokenListener.TokenResult.INTERNAL_ERROR);
            } else if (requestSpec.getType() == 2) {
                Logger.log("Initiate has error", Log.WARN);
            }
            return;
        }

        // Types 1, 3, 4 and 9, and any other unlisted type, have no handler here, so their
        // responses are ignored.
        switch (requestSpec.getType()) {
            case 8:
                onTokenResponse(response);
                return;
            case 2:
                onInitiateResponse(response);
                return;
            case 6:
            case 7:
            case 5:
                onAdResponse(response);
                return;
        }
    }

    @Override
    public void send() {
        RequestExecutor executor = new RequestExecutor(requestSpec, controller.getErrorReporter(), controller.getConnectivityManager());
        executor.setParameters(parameters);
        executor.execute(new ResponseCallback() {
            @Override
            public void onNoNetwork() {
                // Without a network, only token checks answer their listener; other types end with
                // no callback.
                if (requestSpec.getType() == 8) {
                    verifyTokenListener.onTokenVerified(VerifyTokenListener.TokenResult.INTERNAL_ERROR);
                }
            }

            @Override
            public void onResponse(HttpResponse response) {
                handleResponse(response);
            }
        });


    }


    /**
     * Id of the stat row that is deleted after a statistics response.
     */
    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    public void setVerifyTokenListener(VerifyTokenListener listener) {
        this.verifyTokenListener = listener;
    }

    public void setPackageItem(PackageTableItem packageItem) {
        this.packageItem = packageItem;
    }

    public void setParameters(JSONObject parameters) {
        this.parameters = parameters;
    }

    public void setSyncIds(String[] syncIds) {
        this.syncIds = syncIds;
    }

    @Override
    public String toString() {
        String paramStr;
        try {
            // Pretty-prints the parameters with a four-space indent, falling back to compact JSON
            // if that throws.
            paramStr = parameters.toString(4);
        }catch (JSONException e){
            e.printStackTrace();
            paramStr = parameters.toString();
        }
        return "SystemRequest{" +
                ", mParameters=" + paramStr +
                ", packageItem=" + packageItem +
                ", verifyTokenListener=" + verifyTokenListener +
                ", syncIds=" + Arrays.toString(syncIds) +
                '}';
    }
}
