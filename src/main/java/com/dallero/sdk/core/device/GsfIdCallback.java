/*
 * Receives the GSF id that GsfIdReader found, as hex text, or null.
 */
package com.dallero.sdk.core.device;

public interface GsfIdCallback {
    void onGsfIdRead(String gsfId);
}
