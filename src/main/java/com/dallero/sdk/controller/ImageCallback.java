package com.dallero.sdk.controller;

/**
 * Told when a downloaded image has been put into its view.
 */
public interface ImageCallback {
    void onLoaded();
}
