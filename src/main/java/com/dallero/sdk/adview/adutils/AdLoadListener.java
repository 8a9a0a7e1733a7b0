package com.dallero.sdk.adview.adutils;

/**
 * Tells the host app whether an ad for a unit was loaded.
 */
public interface AdLoadListener {
    enum LoadErrorStatus {
        appNotFound, adUnitDisabled, noAdReady, adUnitNotReady, adUnitNotFound, noInternetAccess,
        internalError
    }

    void onAdReady(String tag, String token);

    void onLoadError(String tag, LoadErrorStatus status);
}
