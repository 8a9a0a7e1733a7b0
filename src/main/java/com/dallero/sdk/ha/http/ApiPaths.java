/*
 * Maps a numeric request type to a full endpoint URL by appending a fixed relative path to the
 * base URL read from the config. Any type outside 1 to 9 yields an empty string.
 */
package com.dallero.sdk.ha.http;

import androidx.annotation.NonNull;

import com.dallero.sdk.ha.ha.hA.ConfigPrefs;

public class ApiPaths {

    @NonNull
    public static String resolve(ConfigPrefs config, int type) {
        switch (type) {
            case 2:
                return resolve(config, "api/v2/register");
            case 1:
                return resolve(config, "api/v2/initialize");
            case 3:
                return resolve(config, "api/v2/load");
            case 4:
                return resolve(config, "api/v2/show");
            case 6:
                return resolve(config, "api/v2/install");
            case 7:
                return resolve(config, "api/v2/uninstall");
            case 8:
                return resolve(config, "api/v2/token-valid");
            case 9:
                return resolve(config, "api/v2/setsdklog");
            case 5:
                return resolve(config, "api/v2/statistics");
        }
        return "";
    }

    /**
     * This is plain concatenation, so the base URL must already end in a separator. For example, a
     * base of "B/" with "api/v2/load" gives "B/api/v2/load".
     */
    private static String resolve(ConfigPrefs config, String path) {
        return config.getSdkBaseUrl() + path;
    }

}
