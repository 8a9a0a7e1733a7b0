package com.dallero.sdk.adview.adutils;

/**
 * Tells the host app how a shown ad ended, and the reward of a reward unit.
 */
public interface ADResultListener {
    enum ADResult {
        adClicked, adImageClosed, adVideoClosedAfterFulView, adVideoClosedOnView, skipAndClicked,
        skipAndClosed, badTokenUsed, tokenExpired, noAdReady, noInternetAccess, internalError
    }

    void onAdResult(ADResult result, String data);

    void onRewardReady(String value);
}
