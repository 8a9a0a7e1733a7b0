/*
 * Reads build constants, display metrics, the secure Android id and the network operator name into
 * a new DeviceInfo. The GSF id comes in as a parameter and is stored as given, null included.
 */
package com.dallero.sdk.core.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.dallero.sdk.hA.AdController;

/**
 * Collects the device's facts from the system for the register request.
 */
public class DeviceInfoBuilder {
    public static DeviceInfo build(AdController adController, String gsfId) {
        // The controller must still hold a context; StateChecker.isAvailable tests the same
        // condition.
        Context context = adController.getContext();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        DeviceInfo info = new DeviceInfo();
        info.gsfId = gsfId;
        info.brand = Build.BRAND;
        info.model = Build.MODEL;
        info.serial = Build.SERIAL;
        info.androidVersion = Build.VERSION.RELEASE;
        info.apiVersion = Build.VERSION.SDK_INT;
        info.googleId = "";
        info.screenWidth = metrics.widthPixels;
        info.screenHeight = metrics.heightPixels;
        // Example: 1080 x 1920 px at 420 dpi is 2.57 by 4.57 inches, so about 5.2 inches across.
        info.screenSize = Math.hypot(metrics.widthPixels / metrics.xdpi, metrics.heightPixels / metrics.ydpi);
        info.androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Devices without a telephony service get empty text.
        info.operatorName = tm != null ? tm.getNetworkOperatorName() : "";
        return info;
    }
}
