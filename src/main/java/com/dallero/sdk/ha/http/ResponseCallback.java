/*
 * Receives an executor's outcome: either a response, possibly null, or a no-network signal.
 */
package com.dallero.sdk.ha.http;

public interface ResponseCallback {
    void onResponse(HttpResponse response);

    void onNoNetwork();
}
