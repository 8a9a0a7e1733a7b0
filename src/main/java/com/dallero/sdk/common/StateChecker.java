package com.dallero.sdk.common;

import com.dallero.sdk.hA.AdController;

/**
 * Guards of the request flow: a controller is available while it still has its context, and
 * ready while its database is open.
 */
public class StateChecker {
    public static boolean isAvailable(AdController controller) {
        return controller != null && controller.getContext() != null;
    }

    public static boolean isReady(AdController controller) {
        return controller.getDatabase() != null && controller.getSettings() != null;
    }
}
