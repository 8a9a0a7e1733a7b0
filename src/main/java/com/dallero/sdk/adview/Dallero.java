package com.dallero.sdk.adview;

import android.app.Activity;

import com.dallero.sdk.Ha.SdkUtils;
import com.dallero.sdk.adview.adutils.ADResultListener;
import com.dallero.sdk.adview.adutils.AdLoadListener;
import com.dallero.sdk.adview.adutils.VerifyTokenListener;
import com.dallero.sdk.hA.AdController;
import com.dallero.sdk.hA.AdLoader;

import java.lang.ref.WeakReference;

/**
 * this is main class implementation for usage of sdk.
 * from this class you will access all of the functions that are useful for using of sdk.
 */
public class Dallero {

    /**
     * The single shared instance. newInstance sets it, destroy clears it, and every method reads
     * the controller through it.
     */
    private static Dallero instance = null;

    /**
     * Held weakly so the SDK does not keep a finished activity alive. activity.get() can then
     * return null, and validateInputs and verifyToken reject that.
     */
    private WeakReference<Activity> activity;

    private AdController controller;

    private Dallero(Activity activity) {
        this.activity = new WeakReference<>(activity);
        controller = AdController.getInstance(activity);

    }

    /**
     * Checks the session before showing. showAd always passes false for showOnLoad.
     */
    private void createNewAd(String adUnitId, boolean showOnLoad,
                             final ADResultListener resultListener) {
        instance.controller.getTimeTracker().checkSession();
        instance.controller.showAd(adUnitId, showOnLoad, resultListener);
    }

    private void loadNewAd(String adUnitId, final AdLoadListener adLoadListener) {
        // A load resets the session before checking it, so each load starts a fresh session. A
        // show only checks the existing one.
        instance.controller.getTimeTracker().resetSession();
        instance.controller.getTimeTracker().checkSession();
        instance.controller.loadAd(adUnitId, adLoadListener);
    }

    /**
     * creating new Dallero instance
     *
     * @param sourceActivity the instance of current active activity.
     * @return initialized <i>Dallero</i> class.
     */
    public static synchronized Dallero newInstance(Activity sourceActivity) {
        if (sourceActivity == null) {
            throw new IllegalArgumentException("activity must not null");
        }
        // Only the first call builds the object. Later calls return it unchanged, and the activity
        // they pass is not used. Test mode starts off; setToken can turn it on.
        if (instance == null) {
            instance = new Dallero(sourceActivity);
            instance.setTestEnable(false);
        }
        return instance;
    }

    private void setTestEnable(boolean enable) {
        instance.controller.getSettings().setTestMode(enable);
    }

    private boolean validateInputs(Activity sourceActivity, String adUnitId, Object listener) {
        if (sourceActivity == null) {
            throw new IllegalArgumentException(
                    "activity must not null. check your activity parameter passed in the method.");
        }
        if (SdkUtils.isEmpty(adUnitId)) {
            throw new IllegalArgumentException("adUnitId must not null.");
        }
        if (listener == null) {
            throw new IllegalArgumentException(
                    "Listener must not null. check your listener parameter assed in the method.");
        }
        // The stored token must not be empty, so setToken has to run before loadAd or showAd or
        // this throws.
        if ("".equals(instance.controller.getSettings().getToken())) {
            throw new IllegalArgumentException("token not set. please use setToken() method first");
        }
        return true;
    }

    /**
     * remove instance of dallero object resources. call this method in your activity <b>onDestroy()</b>
     * method instance to be clear.
     */
    public void destroy() {
        if (controller != null) {
            controller.release();
            // The static instance is cleared only when a controller exists. The next newInstance
            // then builds a new object around the activity it is given.
            instance = null;
        }
    }

    /**
     * get current sdk version.
     *
     * @return the dallero sdk version.
     */
    public String getDalleroVersion() {
        return "3.0.13";
    }

    /**
     * checks whether the current SDK is initialized or not.
     *
     * @return true if sdk was initialized.
     * @throws IllegalArgumentException
     */
    public boolean isInitializeDone() {
        // Reads through the static instance, not this object.
        if (instance.controller == null) {
            throw new IllegalArgumentException(
                    "create Dallero instance first and pass the appropriate activity input.");
        }
        return instance.controller.getSettings().isInitializeDone();
    }

    /**
     * loads a new ad for the given ad unit.
     *
     * @param adUnitId     your ad unit id.
     * @param adLoadListener callback listener that informed about load process result.
     */
    public void loadAd(String adUnitId, final AdLoadListener adLoadListener) {
        if (validateInputs(activity.get(), adUnitId, adLoadListener)) {
            loadNewAd(adUnitId, adLoadListener);
        }
    }

    /**
     * use this method to setup your token and configuring sdk before send any ad show request.
     *
     * @param token  your token
     * @param enable if is enable sdk set to test mode.
     */
    public void setToken(String token, boolean enable) {
        if ("".equalsIgnoreCase(token)) {
            throw new IllegalArgumentException("token must not null.");
        } else {
            // Test mode is applied before the token is handed to TokenManager.
            setTestEnable(enable);
            AdLoader.applyGsfId(controller, token);
        }
    }

    /**
     * use this method to show an ad for the given ad unit.
     *
     * @param adUnitId      your ad unit id.
     * @param resultListener callback listener that informed about load process result.
     */
    public void showAd(String adUnitId, final ADResultListener resultListener) {
        if (validateInputs(activity.get(), adUnitId, resultListener)) {
            createNewAd(adUnitId, false, resultListener);
        }
    }

    /**
     * <p>
     * use this method to verify token.
     * </p>
     *
     * @param token            the token that you want to verify.
     * @param verifyTokenListener the callback listener.
     */
    public void verifyToken(String token,
                            final VerifyTokenListener verifyTokenListener) {
        // Unlike loadAd and showAd, this does not need setToken to have been called first. It
        // checks only the live activity, the token argument and the listener.
        if (activity.get() == null) {
            throw new IllegalArgumentException(
                    "context must not null. check your context parameter passed in the #initialize method");
        }
        if (token == null || "".equals(token)) {
            throw new IllegalArgumentException(
                    "wrong token passed. check your token parameter passed in the verifyToken() method");
        }
        if (verifyTokenListener == null) {
            throw new IllegalArgumentException(
                    "Listener must not null. check your listener parameter assed in the verifyToken() method.");
        }
        AdLoader.verifyToken(instance.controller, token, verifyTokenListener);
    }
}
