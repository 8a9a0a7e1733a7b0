/*
 * Static helpers for connection data: the current timestamp from TimeProvider, a connection
 * quality percentage clamped to the range 10 to 100, and the mobile-data setting read by
 * reflection.
 */
package ir.tapsell.sdk.userdata;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Pair;

import ir.tapsell.sdk.network.ConnectionStateTracker;
import ir.tapsell.sdk.network.TimeProvider;

import java.lang.reflect.Method;

public class ConnectionInfo {

    public static long getCurrentTimestamp() {
        return TimeProvider.getInstance().getTimestamp();
    }

    public static long getClampedQuality(Context context, long currentTimestamp) {
        Pair<Integer, Long> info = ConnectionStateTracker.getConnectionState(context);
        // With no state from ConnectionStateTracker, the quality defaults to 100.
        long clampedQuality = 100;
        if(info != null) {
            long rawQuality;
            // info.first selects how info.second is turned into a percentage
            switch (info.first) {
                case 0:
                    rawQuality = 100;
                    break;
                case 1:
                    // info.second is capped at currentTimestamp, so the ratio stays at or below
                    // 100. For example, 50 against 200 gives 100*50/200 = 25.
                    rawQuality = 100 * ((info.second > currentTimestamp) ? currentTimestamp : info.second) / currentTimestamp;
                    break;
                case 2:
                    rawQuality = info.second;
                    break;
                // An unknown kind gives -1, which the clamp below turns into 10.
                default:
                    rawQuality = -1;
            }

            // For example, a raw 5 becomes 10, a raw 150 becomes 100, and a raw 60 stays 60.
            if (rawQuality < 10) {
                clampedQuality = 10;
            } else if (rawQuality > 100) {
                clampedQuality = 100;
            } else {
                clampedQuality = rawQuality;
            }
        }

        return clampedQuality;
    }

    public static Boolean isMobileDataEnabled(Context context) {
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Class connectivityManagerClass = Class.forName(connectivityManager.getClass().getName());
            // getMobileDataEnabled is looked up by name and made accessible. Any failure along the
            // way returns null, so callers must handle three outcomes: true, false and unknown.
            Method method = connectivityManagerClass.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);
            return (Boolean) method.invoke(connectivityManager);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
