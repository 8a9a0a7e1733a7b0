/*
 * Runs one request described by a RequestSpec on a new thread and delivers the result through a
 * Handler on the main looper. execute first checks for an active network. Without one, onNoNetwork
 * runs at once on the calling thread; otherwise the GET or POST runs in the background. Parameters
 * are read when that thread runs, so set them before execute.
 */
package com.dallero.sdk.ha.http;

import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.dallero.sdk.Ha.ErrorReporter;
import com.dallero.sdk.util.Logger;

import org.json.JSONObject;

public class RequestExecutor {

    private RequestSpec requestSpec;
    private ResponseCallback callback;
    private ErrorReporter errorReporter;
    private ConnectivityManager connectivityManager;
    private JSONObject parameters;

    public RequestExecutor(RequestSpec requestSpec, ErrorReporter errorReporter, ConnectivityManager connectivityManager) {
        this.requestSpec = requestSpec;
        this.errorReporter = errorReporter;
        this.connectivityManager = connectivityManager;
    }

    private void executeInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                HttpResponse response = null;
                // Any method other than GET or POST leaves response null, and the callback still
                // runs with null.
                if (requestSpec.getMethod() == HttpMethod.GET) {
                    response = HttpClient.get(errorReporter, requestSpec.getUrl());
                } else if (requestSpec.getMethod() == HttpMethod.POST) {
                    response = HttpClient.post(errorReporter, parameters, requestSpec.getUrl());
                    if (response != null) {
                        Logger.debug("Response->" + response.toString());
                    }
                }
                // Copied to a final local so the inner Runnable can capture it.
                final HttpResponse result = response;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResponse(result);
                        }
                    }
                });
            }
        }).start();
    }


    public void execute(ResponseCallback callback) {
        // A null argument keeps any callback stored by an earlier execute on this instance.
        if (callback != null) {
            this.callback = callback;
        }
        if (NetworkUtils.checkInternetAccess(connectivityManager, errorReporter)) {
            executeInBackground();
        } else {
            this.callback.onNoNetwork();
        }
    }

    public void setParameters(JSONObject parameters) {
        this.parameters = parameters;
    }
}
