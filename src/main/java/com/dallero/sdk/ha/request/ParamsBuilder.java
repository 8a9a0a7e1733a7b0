/*
 * Builds the JSON bodies for the SDK's requests: device details, token checks, error logs, ad
 * stats, and install and uninstall events. Each builder is static, creates a fresh JSONObject and
 * fills it. On a failure it logs the error, passes it to the given ErrorReporter and returns the
 * object filled so far instead of throwing. errorLogParams also writes a copy of its body, without
 * the token, to the verbose log.
 */
package com.dallero.sdk.ha.request;

import android.util.Log;

import com.dallero.sdk.Ha.ErrorReporter;
import com.dallero.sdk.util.Logger;
import com.dallero.sdk.core.device.DeviceInfo;
import com.dallero.sdk.ha.ha.ha.adstats.StatItem;
import com.dallero.sdk.ha.ha.hA.StatePrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamsBuilder {
    /**
     * build query parameters for all type of ca requests
     *
     */

    private static String tag = "SystemParams";

    /**
     * Reads each value from DeviceInfo in turn. Any exception from a getter or a put stops the
     * filling at that point, and the keys after it are left out. JSONException and other
     * exceptions are logged under different codes, but both are reported the same way.
     */
    public static JSONObject deviceParams(ErrorReporter errorReporter, DeviceInfo deviceInfo) {
        JSONObject data = null;

        String gsfId = deviceInfo.getGsfId();

        // A non-empty id is cut to at most 16 characters; a shorter one is sent whole. Null and
        // empty ids are sent unchanged.
        if (gsfId != null && !gsfId.isEmpty()) {
            gsfId = gsfId.substring(0, Math.min(16, gsfId.length()));
        }

        try {
            data = new JSONObject();
            data.put("brand", deviceInfo.getBrand());
            data.put("model", deviceInfo.getModel());
            data.put("serial", deviceInfo.getSerial());
            data.put("android_version", deviceInfo.getAndroidVersion());
            data.put("sdk", deviceInfo.getApiVersion());
            data.put("os", 0);
            data.put("gsf_id", gsfId);
            data.put("google_ad_id", deviceInfo.getGoogleId());
            data.put("screen_width", deviceInfo.getScreenWidth());
            data.put("screen_height", deviceInfo.getScreenHeight());
            data.put("screen_size", deviceInfo.getScreenSize());
            data.put("android_id", deviceInfo.getAndroidId());
            data.put("operator_name", deviceInfo.getOperatorName());
        } catch (JSONException e) {
            Logger.error("<<<------ Exception on Ad : Error 11122 ------>>>", Log.WARN);
            errorReporter.report(e, tag, "createDeviceParams");
        } catch (Exception e) {
            Logger.error("<<<------ Exception on Ad : Error 15108 ------>>>", Log.WARN);
            errorReporter.report(e, tag, "createDeviceParams");
        }
        return data;
    }

    /**
     * Wraps a single token in a one-key object.
     */
    public static JSONObject tokenVerifyParams(ErrorReporter errorReporter, String token) {
        JSONObject data = null;
        try {
            data = new JSONObject();
            data.put("token", token);
        } catch (Exception e) {
            errorReporter.report(e, tag, "createTokenVerifyParams");
        }
        return data;
    }

    /**
     * The stored token and device id go together with the package name, the version and the error
     * text, which is passed in and sent as one string value.
     */
    public static JSONObject errorLogParams(StatePrefs settings, ErrorReporter errorReporter
            , String packageName, String errors) {
        int deviceId = settings.getDeviceId();
        String token = settings.getToken();
        JSONObject data = null;

        try {
            data = new JSONObject();
            data.put("token", token);
            data.put("packageName", packageName);
            data.put("deviceId", deviceId);
            data.put("sdkVersion", "3.0.13");
            data.put("errors", errors);
        } catch (Exception e) {
            errorReporter.report(e, tag, "createErrorLogParams");
        }

        try {
            assert data != null;
            // the token is left out of the log
            JSONObject logged = new JSONObject(data.toString());
            logged.remove("token");
            // toString(4) indents the copy by four spaces per nesting level, for readability in
            // the log.
            Log.v("errors", logged.toString(4));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /** make parameters for post to stat api*/
    public static JSONObject statParams(StatItem item, ErrorReporter errorReporter) {
        // The item is logged before any field is copied. Each field then goes under the server's
        // key with one put, so a failing put leaves the later keys out.
        Logger.debug("stats->"+ item.toString());
        JSONObject data = null;

        try {
            data = new JSONObject();
            data.put("token", item.getAdToken());
            data.put("action", item.getActionCode());
            data.put("state", item.getState());
            data.put("mute", item.getAdMuted());
            data.put("close", item.getAdClosed());
            data.put("quality", item.getQuality());
            data.put("force_link", item.getIsForceClick());
            data.put("event_list", item.getEvents());
            data.put("skip", item.getSkipClicked());
            data.put("retarget", item.getRetargeting());
            data.put("view_percent", item.getViewPercent());
            data.put("position_view", item.getPositionViewed());
        } catch (JSONException e) {
            Logger.error("<<<------ Exception on Ad : Error 11120 ------>>>", Log.WARN);
            errorReporter.report(e, tag, "createStatParams");
        } catch (Exception e) {
            Logger.error("<<<------ Exception on Ad : Error 15106 ------>>>", Log.WARN);
            errorReporter.report(e, tag, "createStatParams");
        }
        return data;
    }

    /** prepare the install event data for send to api*/
    public static JSONObject installParams(String token, int action, ErrorReporter errorReporter) {
        // The action code is sent exactly as the caller passes it.
        JSONObject data = null;
        try {
            data = new JSONObject();
            data.put("token", token);
            data.put("action", action);
        } catch (JSONException e) {
            Logger.error("<<<------ Exception on Ad : Error 11119 ------>>>", Log.WARN);
            errorReporter.report(e, tag, "createInstallParams");
        } catch (Exception e) {
            Logger.error("<<<------ Exception on Ad : Error 11105 ------>>>", Log.WARN);
            errorReporter.report(e, tag, "createInstallParams");
        }
        return data;
    }

    /**
     * builds the parameters of the request that reports an ad's app as uninstalled
     *
     */
    public static JSONObject uninstallParams(String adToken, ErrorReporter errorReporter) {
        JSONObject data = null;
        try {
            data = new JSONObject();
            data.put("token", adToken);
        } catch (JSONException e) {
            Logger.error("<<<------ Exception on Ad : Error 11118 ------>>>", Log.WARN);
            errorReporter.report(e, tag, "createRemoveStatParams");
        } catch (Exception e) {
            Logger.error("<<<------ Exception on Ad : Error 11119 ------>>>", Log.WARN);
            errorReporter.report(e, tag, "createRemoveStatParams");
        }
        return data;
    }
}
