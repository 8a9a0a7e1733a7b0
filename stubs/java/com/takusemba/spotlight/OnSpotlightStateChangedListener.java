/*
 * Stand-in for Spotlight 1.x (com.takusemba.spotlight), a library not served here: told when the
 * spotlight is shown and when it is closed.
 */
package com.takusemba.spotlight;

public interface OnSpotlightStateChangedListener {
    void onStarted();

    void onEnded();
}
