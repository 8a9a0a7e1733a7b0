package com.dallero.sdk.util;

/**
 * Receives one value once it is known.
 */
public interface ResultCallback<T> {
    void onResult(T value);
}
