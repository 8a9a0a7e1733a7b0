/*
 * Reads the active network from the ConnectivityManager to answer two questions: whether any
 * network is active, and which numeric category the connection falls into. getNetworkType scores
 * Wi-Fi and WiMAX directly and passes mobile subtypes through toCategory. checkInternetAccess
 * reports a missing permission or any other failure and then answers false.
 */
package com.dallero.sdk.ha.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dallero.sdk.Ha.ErrorReporter;
import com.dallero.sdk.util.Logger;

public class NetworkUtils {
    private static String TAG = "CheckInternetAccess";

    /**
     * Groups TelephonyManager subtypes as follows. GPRS, GSM, EDGE, CDMA, 1xRTT and iDEN give 2.
     * The UMTS, EVDO and HSPA families, eHRPD and TD-SCDMA give 3. LTE and IWLAN give 4. Any other
     * subtype, such as NETWORK_TYPE_UNKNOWN, gives 0.
     */
    private static int toCategory(int networkType) {

        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_GSM:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return 4;
            default:
                return 0;
        }
    }

    /**
     * Returns 10 when there is no connectivity service or no active network, and 4 for Wi-Fi or
     * WiMAX. Otherwise it returns the subtype's category, so a mobile HSPA connection gives 3.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return 10;
        }
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo == null) {
            return 10;
        }
        if (netInfo.getType() == ConnectivityManager.TYPE_WIFI || netInfo.getType() == ConnectivityManager.TYPE_WIMAX) {
            return 4;
        }
        Logger.debug("detectNetworkType: " + netInfo.getSubtype());
        return toCategory(netInfo.getSubtype());
    }

    public static boolean checkInternetAccess(ConnectivityManager connectivityManager, ErrorReporter errorReporter) {

        try {
            // Requires ACCESS_NETWORK_STATE. A non-null result only shows that a network is
            // active, not that any server can be reached.
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            return info != null;

        } catch (SecurityException e) {
            Logger.log("<<<------ Exception on Ad : Error 10100 ------>>>", Log.WARN);
            Logger.log("No permission found to access network state. Did you forget to add android.permission.ACCESS_NETWORK_STATE permission in the manifest file? ");
            errorReporter.report(e, TAG, "checkInternetAccess");
        } catch (Exception e) {
            Logger.log("<<<------ Exception on Ad : Error 15102 ------>>>", Log.WARN);
            errorReporter.report(e, TAG, "checkInternetAccess");
        }
        return false;
    }

}
