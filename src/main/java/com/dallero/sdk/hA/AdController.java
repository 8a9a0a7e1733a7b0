/*
 * Holds the SDK's process-wide state in one lazily created instance and coordinates ad loading and
 * showing for host code. getInstance builds the instance once, wiring preference stores, a time
 * tracker, the database, the connectivity service, an error reporter and a network-status flag
 * that starts false; later calls reuse it and ignore their context. loadAd records the tag in an
 * in-process list and hands off to AdLoader, whose outcome returns through reportLoadSuccess or
 * reportLoadError, which drop the tag and notify the load listener. showAd blocks overlapping
 * shows with adInProgress, and reportResult clears that guard on closing or failure outcomes or
 * sets adCompleted, which notifyRewardReady reads.
 */
package com.dallero.sdk.hA;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.dallero.sdk.Ha.ErrorReporter;
import com.dallero.sdk.Ha.SdkUtils;
import com.dallero.sdk.util.Logger;
import com.dallero.sdk.util.ObservableValue;
import com.dallero.sdk.util.ResultCallback;
import com.dallero.sdk.adview.ADView;
import com.dallero.sdk.adview.adutils.ADResultListener;
import com.dallero.sdk.adview.adutils.AdLoadListener;
import com.dallero.sdk.display.util.AppUtils;
import com.dallero.sdk.display.common.StateStore;
import com.dallero.sdk.display.image.ImageLoader;
import com.dallero.sdk.display.image.LoadCallback;
import com.dallero.sdk.data.local.db.AdDatabase;
import com.dallero.sdk.ha.ha.ha.adstats.StatItem;
import com.dallero.sdk.ha.ha.hA.ConfigPrefs;
import com.dallero.sdk.ha.ha.hA.StatePrefs;
import com.dallero.sdk.ha.ha.hA.DiffTimer;
import com.dallero.sdk.ha.hA.AdObject;
import com.dallero.sdk.ha.hA.AdUnit;
import com.dallero.sdk.data.ad.request.AdUnitType;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

public class AdController {
    /**
     * Most methods read and write through this static reference rather than this, so they act on
     * whichever instance is current.
     */
    private static AdController instance;
    /**
     * Holds the application context, not the caller's, so an Activity passed to getInstance is not
     * kept by the singleton.
     */
    private WeakReference<Context> contextRef;
    private AdDatabase database;
    private StatePrefs settings;
    private DiffTimer timeTracker;
    private ConnectivityManager connectivityManager;
    private ObservableValue<Boolean> networkStatus;
    private ConfigPrefs config;
    private StateStore displayStore;
    private AdObject adSpec;
    private AdUnit adUnit;
    private long requestId;
    /**
     * Tags whose load is in flight; a tag here makes loadAd refuse a second load for it until it
     * is removed on success, error or timeout.
     */
    private Vector<String> adLoadTag = new Vector<>();
    private AdLoadListener loadListener;
    private ADResultListener resultListener;
    private ImageLoader imageLoader;
    private ErrorReporter errorReporter;
    private boolean showOnLoad = false;
    private boolean adInProgress = false;
    private boolean adCompleted = false;

    private AdController() {

    }

    /**
     * Synchronized so concurrent first calls build a single instance; only the first call's
     * context is used.
     */
    public static synchronized AdController getInstance(Context context) {
        if (instance == null) {
            instance = new AdController();
            instance.contextRef = new WeakReference<>(context.getApplicationContext());
            instance.settings = new StatePrefs(instance.contextRef.get());
            instance.config = new ConfigPrefs(instance.contextRef.get());
            instance.displayStore = new StateStore(instance.contextRef.get());
            instance.timeTracker = new DiffTimer(instance.contextRef.get());
            instance.database = AdDatabase.getInstance(context);
            instance.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            instance.networkStatus = new ObservableValue<>(false);
            instance.errorReporter = ErrorReporter.create(instance.contextRef.get());
            Logger.debug("singleton is null");
        }
        return instance;
    }

    /**
     * Closes the database and error reporter before dropping them, then clears the static
     * reference so the next getInstance builds a fresh instance.
     */
    public void release() {
        instance.database.close();
        instance.database = null;
        instance.errorReporter.close();
        instance.connectivityManager = null;
        instance.errorReporter = null;
        instance.config = null;
        instance.loadListener = null;
        instance.resultListener = null;
        instance.imageLoader = null;
        instance = null;
    }

    /**
     * Delivers the reward value only for REWARD units. The stat row for the current requestId
     * decides isForced: a force-click flag of 1, or a skip click with an action code other than 3.
     * For adType 0 the value is always delivered; otherwise it needs adCompleted or isForced, else
     * "0" is sent. Example: adType 1, closed early with adCompleted false, skipClicked 1 and
     * actionCode 2 gives isForced true, so the real value goes out. A missing unit, stat row or
     * listener ends in the catch and nothing is delivered.
     */
    public void notifyRewardReady() {
        try {
            AdUnitType resultType = instance.adUnit.getType();
            StatItem statItem = instance.getDatabase().getStatStore().findById(requestId);
            boolean isForced = false;
            if (statItem.getIsForceClick() == 1) {
                isForced = true;
            } else if (statItem.getActionCode() != 3 && statItem.getSkipClicked() == 1) {
                isForced = true;
            }
            if (resultType.equals(AdUnitType.REWARD)) {
                if (instance.adUnit.getAdType() == 0) {
                    instance.resultListener.onRewardReady(instance.adUnit.getValue());
                } else {
                    if (instance.adCompleted || isForced)
                        instance.resultListener.onRewardReady(instance.adUnit.getValue());
                    else {
                        instance.resultListener.onRewardReady("0");
                    }
                }
            }
        } catch (NullPointerException e) {
            Logger.error("Reward is null", Log.WARN);
        }
    }

    public String getAppPackage() {
        return instance.contextRef.get().getPackageName();
    }

    public long getRequestId() {
        return instance.requestId;
    }

    public AdObject getAdSpec() {
        return adSpec;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public AdUnit getAdUnit() {
        return instance.adUnit;
    }

    public ErrorReporter getErrorReporter() {
        return errorReporter;
    }

    public void releaseImageLoader() {
        instance.imageLoader.release();
        instance.imageLoader = null;
    }

    public AdDatabase getDatabase() {
        return instance.database;
    }

    public Context getContext() {
        return contextRef.get();
    }

    public StateStore getDisplayStore() {
        return instance.displayStore;
    }

    public StatePrefs getSettings() {
        return instance.settings;
    }

    public ConfigPrefs getConfig() {
        return instance.config;
    }

    public ConnectivityManager getConnectivityManager() {
        return instance.connectivityManager;
    }

    public DiffTimer getTimeTracker() {
        return instance.timeTracker;
    }

    /**
     * Starts the time tracker, then builds an ImageLoader for the ad's orientation; the view
     * launches from the loader's finish callback, and the loader stays in the instance so
     * releaseImageLoader can release it.
     */
    public void showAdOnLoad(AdObject ad) {
        timeTracker.captureStart();
        instance.imageLoader = new ImageLoader(contextRef.get(), ad.getOrientation(), ad, instance);
        instance.imageLoader.setListener(new LaunchCallback(ad));
    }

    /**
     * Captures the ad given to showAdOnLoad, so a later setAdSpec does not change which ad the
     * launched view shows; the unit, however, is read when loading finishes.
     */
    private class LaunchCallback extends LoadCallback {

        private AdObject adSpec;

        LaunchCallback(AdObject adSpec) {
            this.adSpec = adSpec;
        }

        @Override
        public void onLoadFinished() {
            Logger.debugAt("<<<<<<< Load Finished !!!! >>>>>>> ", 1);
            Intent intent = com.dallero.sdk.adview.ADView.newIntent(getContext(), adSpec, AdController.instance.getAdUnit());
            getContext().startActivity(intent);
        }

    }

    public ObservableValue<Boolean> getNetworkStatus() {
        return instance.networkStatus;
    }

    /**
     * The initialize reply's outcome becomes the network status that loads wait on.
     */
    public ResultCallback<Boolean> getInitCallback() {
        return new ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean ok) {
                instance.networkStatus.setValue(ok);
            }
        };
    }

    public void setRequestId(long requestId) {
        instance.requestId = requestId;
    }

    public void reportResult(ADResultListener.ADResult result) {
        reportResult(result, null);
    }

    /**
     * The listed results end a show, so adInProgress is cleared and another showAd can start;
     * every other result marks the ad completed for notifyRewardReady. Example: skipAndClosed
     * clears the guard and leaves adCompleted as it was. Any exception, including one thrown by
     * the listener, is swallowed.
     */
    public void reportResult(ADResultListener.ADResult result, String data) {
        try {
            if (result == ADResultListener.ADResult.adVideoClosedOnView
                    || result == ADResultListener.ADResult.skipAndClosed
                    || result == ADResultListener.ADResult.badTokenUsed
                    || result == ADResultListener.ADResult.internalError
                    || result == ADResultListener.ADResult.tokenExpired
                    || result == ADResultListener.ADResult.noAdReady
                    || result == ADResultListener.ADResult.noInternetAccess
                    ) {
                setAdInProgress(false);
            } else {
                instance.adCompleted = true;
            }

            if (instance.resultListener != null) {
                instance.resultListener.onAdResult(result, data);
            }
        } catch (Exception e) {

        }
    }

    public void setAdSpec(AdObject adSpec) {
        this.adSpec = adSpec;
    }

    public void setAdUnit(AdUnit adUnit) {
        instance.adUnit = adUnit;
    }

    /**
     * Removing the tag lets the same tag be loaded again; the listener stored by the latest
     * accepted loadAd is notified.
     */
    public void reportLoadError(String tag, AdLoadListener.LoadErrorStatus errorStatus) {
        if (adLoadTag != null && adLoadTag.indexOf(tag) > -1) {
            adLoadTag.remove(tag);

        }
        instance.loadListener.onLoadError(tag, errorStatus);
    }

    /**
     * One stored timestamp is shared by all tags and refreshed whenever a load is accepted, so a
     * tag still listed is dropped only when that many seconds have passed since the last accepted
     * load of any tag. A parse failure leaves the list unchanged.
     */
    public void loadAd(String tag, AdLoadListener loadListener) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        String lastLoad = config.getProcessChecker();
        String now = simpleDateFormat.format(new Date());
        Logger.debug("Curdate->" + now);
        try {

            int position = adLoadTag.indexOf(tag);
            // For stored 10:00:00 and now 10:02:00 seconds is 120.
            Date lastLoadDate = simpleDateFormat.parse(AppUtils.format(lastLoad));
            Date nowDate = simpleDateFormat.parse(AppUtils.format(now));
            long seconds = SdkUtils.secondsBetween(lastLoadDate, nowDate);
            // a tag left in process longer than the allowed interval is dropped
            if (position > -1 && seconds > config.getIntervalProcess())
                adLoadTag.remove(position);


        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A tag still listed means a load is in flight; the call only logs, and the new listener
        // is not stored.
        if (adLoadTag.indexOf(tag) < 0) {
            config.setProcessChecker(now);
            // Reset so a reward for this load depends only on results reported after it.
            instance.adCompleted = false;
            adLoadTag.add(tag);
            instance.loadListener = loadListener;

            // A device id of -1 or an empty token means initialization has not completed, and the
            // failure goes through reportLoadError so the tag is released again.
            if (settings.getDeviceId() == -1 || "".equals(settings.getToken())) {
                Logger.error("SDK Not Initialized!", Log.WARN);
                reportLoadError(tag, AdLoadListener.LoadErrorStatus.internalError);
            } else {
                AdLoader.loadAdWhenReady(tag, instance);
            }
        } else {
            Logger.error("Load Ad: Ad is in process", Log.WARN);
        }
    }

    /**
     * Drops the tag so it can be loaded again, then hands the payload to the current load
     * listener.
     */
    public void reportLoadSuccess(String tag, String payload) {
        if (adLoadTag != null && adLoadTag.indexOf(tag) > -1) {
            adLoadTag.remove(tag);
        }
        instance.loadListener.onAdReady(tag, payload);
    }

    /**
     * Sets the guard before the init check, so the not-initialized path reports internalError
     * through reportResult, which clears it again.
     */
    public void showAd(String tag, boolean showOnLoad, ADResultListener adResultListener) {
        if (!instance.adInProgress) {
            instance.adInProgress = true;
            instance.showOnLoad = showOnLoad;
            instance.resultListener = adResultListener;
            if (settings.getDeviceId() == -1 || "".equals(settings.getToken())) {
                Logger.error("SDK Not Initialized!", Log.WARN);
                reportResult(ADResultListener.ADResult.internalError);
            } else {
                AdLoader.showAd(tag, instance);
            }
        } else {
            Logger.error("Show Ad: Ad is in process", Log.WARN);
        }
    }

    public void setAdInProgress(boolean adInProgress) {
        instance.adInProgress = adInProgress;
    }
}
