package com.dallero.sdk.display.image;

public class Tracker {
    public void trackUrl(final String url) {
    }

    public void trackEvent(String event) {
    }

    public void flush() {
    }
}
