package com.dallero.sdk.data.ad.request;

/**
 * The kind of an ad unit: a reward unit pays its value, an interstitial unit does not.
 */
public enum AdUnitType {
    REWARD, INTERSTITIAL
}
