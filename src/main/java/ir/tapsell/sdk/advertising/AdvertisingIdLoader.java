/*
 * Fetches the device advertising id on a background thread and stores it, with the
 * limit-ad-tracking flag, in AppPreferences, but only while no id has been stored yet.
 */
package ir.tapsell.sdk.advertising;

import android.content.Context;

import ir.tapsell.sdk.AppPreferences;
import ir.tapsell.sdk.models.requestModels.userExtraInfo.AdInfo;

public class AdvertisingIdLoader {

    public static void loadAdvertisingId(final Context context) {
        // Once an id is stored this check is false, so later calls start no thread and return at
        // once.
        if (AppPreferences.getInstance().getAdvertisingId(context) == null) {
            // A new thread is used so the caller's thread never waits on fetchAdInfo.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final AdInfo adInfo = AdInfoProvider.fetchAdInfo(context);
                        // Nothing is stored when the info or its id is null, so the preference
                        // stays unset and the next call tries again.
                        if (adInfo != null && adInfo.getAdvertisingId() != null) {
                            AppPreferences.getInstance().setAdvertisingId(context, adInfo.getAdvertisingId());
                            AppPreferences.getInstance().setLimitAdTracking(context, adInfo.getLimitAdTrackingEnabled());
                        }
                    } catch (Throwable exception) {
                        // ignore error
                    }
                }
            }).
                    start();
        }
    }
}
