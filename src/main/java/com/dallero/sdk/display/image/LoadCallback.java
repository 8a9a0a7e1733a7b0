package com.dallero.sdk.display.image;

/**
 * Told once ImageLoader has fetched the ad's images.
 */
public abstract class LoadCallback {
    public abstract void onLoadFinished();
}
