package com.dallero.sdk.ha.request;

/**
 * A request to the ad server that is built through setters and then sent.
 */
public abstract class BaseRequest {
    public abstract void send();
}
