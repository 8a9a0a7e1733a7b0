/*
 * Tracking hooks for URLs, events, page loads and errors; each method has an empty body.
 */
package com.dallero.sdk.display.image;

public class Tracker {
    public void trackUrl(final String url) {
    }

    public void trackEvent(String event) {
    }

    public void flush() {
    }

    public void onUrlSelected(String url) {
    }

    public void onPageFinished() {
    }

    public void onError(String msg) {
    }
}
