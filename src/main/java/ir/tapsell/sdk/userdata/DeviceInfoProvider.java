/*
 * Static helpers that read device state from Android APIs and write it into a UserExtraInfo the
 * caller passes in. Ids, build strings, network and display are each filled by their own method,
 * so a caller picks which groups to add. The fill methods return nothing and leave a field
 * untouched when its source is missing. The only state is a random UUID made when the class loads,
 * so it changes with every process.
 */
package ir.tapsell.sdk.userdata;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import ir.tapsell.sdk.AppPreferences;
import ir.tapsell.sdk.models.requestModels.userExtraInfo.AdInfo;
import ir.tapsell.sdk.models.requestModels.userExtraInfo.UserExtraInfo;

import java.util.Locale;
import java.util.UUID;

/**
 * Fills the device's ids, build, network and display into a UserExtraInfo.
 */
class DeviceInfoProvider {

    /**
     * Made once per process; sent as the User-Agent of every request.
     */
    private static final String deviceToken = UUID.randomUUID().toString();

    static String getDeviceToken() {
        return deviceToken;
    }

    /**
     * Platform API level of the running device, not a version of this library.
     */
    static int getSdkVersionCode() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Language code of the default locale, e.g. "en" for an English (US) locale.
     */
    static String getDeviceLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * The IMEI stays unset without the phone-state permission; the advertising id is the one
     * AdvertisingIdLoader stored.
     */
    static void fillDeviceIds(Context context, UserExtraInfo userExtraInfo) {
        // ANDROID_ID is read from secure settings and needs no runtime permission.
        userExtraInfo.setAndroidId(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId throws SecurityException without the phone-state permission; catching it
            // lets the advertising-id step below still run.
            userExtraInfo.setImei(telephonyManager.getDeviceId());
        } catch (SecurityException ignore) {
            //ignore
        }
        String advertisingId = AppPreferences.getInstance().getAdvertisingId(context);
        // AdInfo is built only when an id exists; the limit-tracking flag is read only then and,
        // being a Boolean, may itself be null.
        if (advertisingId != null) {
            userExtraInfo.setAdInfo(new AdInfo(advertisingId, AppPreferences.getInstance().getLimitAdTracking(context)));
        }
    }

    static void fillBuildInfo(UserExtraInfo userExtraInfo) {
        userExtraInfo.setDeviceModel(Build.MODEL);
        userExtraInfo.setOs(Build.VERSION.RELEASE);
        userExtraInfo.setDeviceManufacturer(Build.MANUFACTURER);
        userExtraInfo.setDeviceBrand(Build.BRAND);
    }

    static void fillNetworkInfo(Context context, UserExtraInfo userExtraInfo) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivityManager.getActiveNetworkInfo();
        // With no active network the type keeps whatever value the object already had.
        if (network != null) {
            userExtraInfo.setNetworkType(network.getTypeName());
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Read whether or not a network is active, unlike the type above.
        userExtraInfo.setCarrier(telephonyManager.getNetworkOperatorName());
    }

    static void fillDisplayInfo(Context context, UserExtraInfo userExtraInfo) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Sizes are physical pixels for the current orientation, not for the device's natural one.
        userExtraInfo.setScreenWidth(metrics.widthPixels);
        userExtraInfo.setScreenHeight(metrics.heightPixels);
        userExtraInfo.setScreenDensity(metrics.density);
        // Configuration constant: 1 for portrait, 2 for landscape.
        userExtraInfo.setScreenOrientation(context.getResources().getConfiguration().orientation);
    }
}
