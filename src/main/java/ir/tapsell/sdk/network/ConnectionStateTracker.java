package ir.tapsell.sdk.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Pair;

/**
 * The state of the active connection, as a kind and a value: null when no network is connected,
 * (2, signal level in percent) on Wi-Fi and (0, 0) on any other network.
 */
public class ConnectionStateTracker {

    public static Pair<Integer, Long> getConnectionState(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivityManager.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) return null;
        if (network.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifiManager =
                    (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            int rssi = wifiManager.getConnectionInfo().getRssi();
            return new Pair<>(2, (long) WifiManager.calculateSignalLevel(rssi, 101));
        }
        return new Pair<>(0, 0L);
    }
}
