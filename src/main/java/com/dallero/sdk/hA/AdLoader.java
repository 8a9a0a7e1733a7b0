/*
 * Static helpers that turn controller state into server requests and start load and show work.
 * Each send method builds a SystemRequest from a numeric request type, POST and the controller's
 * config, attaches parameters from ParamsBuilder and sends it. applyGsfId is the init path: it
 * stores the token, checks the permission, then either registers an unknown device or runs
 * TrackerSync for a known one. loadAdWhenReady waits on the controller's network status before
 * starting a load.
 */
package com.dallero.sdk.hA;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;
import android.widget.ImageView;

import com.dallero.sdk.Ha.ErrorReporter;
import com.dallero.sdk.util.Logger;
import com.dallero.sdk.util.ResultCallback;
import com.dallero.sdk.Ha.SdkUtils;
import com.dallero.sdk.adview.adutils.AdLoadListener;
import com.dallero.sdk.adview.adutils.VerifyTokenListener;
import com.dallero.sdk.ha.ha.hA.ConfigPrefs;
import com.dallero.sdk.ha.ha.ha.adstats.StatItem;
import com.dallero.sdk.ha.ha.ha.packagetrack.PackageTableItem;
import com.dallero.sdk.storage.files.FileHandler;
import com.dallero.sdk.ha.http.HttpMethod;
import com.dallero.sdk.ha.http.RequestSpec;
import com.dallero.sdk.ha.request.ImageLoader2;
import com.dallero.sdk.ha.request.ParamsBuilder;
import com.dallero.sdk.ha.request.SystemRequest;
import com.dallero.sdk.request.AdShowHandler;
import com.dallero.sdk.core.device.DeviceInfo;
import com.dallero.sdk.core.device.DeviceInfoBuilder;
import com.dallero.sdk.core.device.GsfIdCallback;
import com.dallero.sdk.core.device.GsfIdReader;
import com.dallero.sdk.controller.ImageCallback;

public class AdLoader {
    private static String mainHandlerTag = "MainHandler";

    /**
     * Request type 2 carries the device description built from the GSF id.
     */
    private static void registerDevice(AdController adController, DeviceInfo deviceInfo) {
        SystemRequest registerRequest = new SystemRequest(adController, new RequestSpec(2, HttpMethod.POST, adController.getConfig()));
        registerRequest.setParameters(ParamsBuilder.deviceParams(adController.getErrorReporter(), deviceInfo));
        registerRequest.send();
    }

    static void showAd(String tag, AdController adController) {
        new AdShowHandler(adController).showAd(tag);
    }

    /**
     * Fetches the resource archive from the configured SDK base URL only when the resources are
     * not already on disk.
     */
    private static void downloadResources(Context context, ConfigPrefs config, ErrorReporter errorReporter, ConnectivityManager cm) {
        if (!FileHandler.areResourcesPresent(context))
            ImageLoader2.preloadIfConnected(context, config.getSdkBaseUrl() + "img/Resources4.zip", errorReporter, cm);
    }

    public static void loadImage(ErrorReporter errorReporter, String url, ImageView imageView, ImageCallback callback) {
        ImageLoader2.loadImage(errorReporter, url, imageView, callback);
    }

    /**
     * A requestId below 1 means the controller's current request id is used, so 0 reports the ad
     * just handled. Without a stat row for that id nothing is sent; otherwise the id travels with
     * the request.
     */
    public static void sendStatItem(AdController adController, long requestId) {
        SystemRequest statRequest = new SystemRequest(adController, new RequestSpec(5, HttpMethod.POST, adController.getConfig()));
        if (requestId < 1) requestId = adController.getRequestId();
        StatItem statItem = adController.getDatabase().getStatStore().findById(requestId);
        if (statItem == null) return;
        statRequest.setRequestId(requestId);
        statRequest.setParameters(ParamsBuilder.statParams(statItem, adController.getErrorReporter()));
        statRequest.send();
    }

    /**
     * Request type 7 reports a removed package by its token; the item is attached to the request
     * along with the parameters.
     */
    public static void sendPackageItem(AdController adController, PackageTableItem item) {
        SystemRequest trackingRequest = new SystemRequest(adController, new RequestSpec(7, HttpMethod.POST, adController.getConfig()));
        trackingRequest.setPackageItem(item);
        trackingRequest.setParameters(ParamsBuilder.uninstallParams(item.getToken(), adController.getErrorReporter()));
        trackingRequest.send();
    }

    /**
     * Request type 6 reports an installed package with the given status; TrackerSync passes 1.
     */
    public static void sendPackageItemWithStatus(AdController adController, PackageTableItem item, int status) {
        SystemRequest trackingRequest = new SystemRequest(adController, new RequestSpec(6, HttpMethod.POST, adController.getConfig()));
        trackingRequest.setPackageItem(item);
        trackingRequest.setParameters(ParamsBuilder.installParams(item.getToken(), status, adController.getErrorReporter()));
        trackingRequest.send();

    }

    /**
     * The trimmed id is stored as the token before the permission check, so the token is set even
     * when the method returns early. isInitializing keeps overlapping calls from running the setup
     * twice.
     */
    public static void applyGsfId(final AdController adController, String gsfId) {
        gsfId = gsfId.trim();
        adController.getSettings().setToken(gsfId); // setting up gsfId as API Token

        if (!SdkUtils.hasPermission(adController.getContext(), "com.google.android.providers.gsf.permission.READ_GSERVICES")) {
            Logger.error("Do not have permission to read GSF_ID. Have you forget to add `com.google.android.providers.gsf.permission.READ_GSERVICES` in the manifest file?", Log.WARN);
            return;
        }
        if (!adController.getSettings().isInitializing()) {

            adController.getSettings().setInitializing(true);

            // A reset sets the device id to -1 and restores the default base URL, which sends the
            // flow down the registration branch below.
            if (adController.getSettings().isNeedResetDevice()) {
                adController.getSettings().setDeviceId(-1);
                adController.getConfig().setSdkBaseUrl("https://api2.ads.example/");
            }

            // An unknown device first fetches resources, then registers with the id the GSF reader
            // passes to its callback; a known device runs the tracker sync instead.
            if (adController.getSettings().getDeviceId() == -1) {
                downloadResources(adController.getContext(), adController.getConfig(), adController.getErrorReporter(), adController.getConnectivityManager());
                GsfIdReader.readGsfId(adController.getContext(), new GsfIdCallback() {
                    @Override
                    public void onGsfIdRead(String gsfId) {
                        registerDevice(adController, DeviceInfoBuilder.build(adController, gsfId));
                    }
                });
            } else {
                TrackerSync.runSync(adController);
            }

            // Cleared once these calls return, whether or not the GSF callback has run yet.
            adController.getSettings().setInitializing(false);
        }
    }

    /**
     * Request type 8 checks the given id, and the listener is attached to the request that
     * receives the reply.
     */
    public static void verifyToken(AdController adController, String gsfId, VerifyTokenListener listener) {
        SystemRequest request = new SystemRequest(adController, new RequestSpec(8, HttpMethod.POST, adController.getConfig()));
        request.setVerifyTokenListener(listener);
        request.setParameters(ParamsBuilder.tokenVerifyParams(adController.getErrorReporter(), gsfId));
        request.send();
    }

    /**
     * Request type 9 sends the error log JSON; the row ids are attached to the request alongside
     * it.
     */
    public static void sendSyncIds(final AdController adController, String dataJsonArray, String[] syncIdsUpdates) {
        SystemRequest request = new SystemRequest(adController, new RequestSpec(9, HttpMethod.POST, adController.getConfig()));
        request.setSyncIds(syncIdsUpdates);
        request.setParameters(ParamsBuilder.errorLogParams(adController.getSettings(), adController.getErrorReporter(), adController.getAppPackage(), dataJsonArray));
        request.send();
    }

    /**
     * Passes 150 to waitFor on the network status set from the initialize reply; true starts the
     * load, anything else reports internalError, which frees the tag in the controller.
     */
    static void loadAdWhenReady(final String tag, final AdController adController) {
        adController.getNetworkStatus().waitFor(150, new ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean flag) {
                if (flag) {
                    new AdShowHandler(adController).loadAd(tag);
                } else {
                    adController.reportLoadError(tag, AdLoadListener.LoadErrorStatus.internalError);
                }
            }
        });
    }
}
