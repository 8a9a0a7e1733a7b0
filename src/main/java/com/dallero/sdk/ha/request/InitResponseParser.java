/*
 * Applies the initialize response to the ad controller. The token and the plain config values come
 * first, then three nested sections, each in its own try so that one missing or malformed key does
 * not stop the others. The start picture url is stored and passed to Downloader, the cache_ad text
 * goes to CreativeHandler, and the units text goes to UnitUpdater. Only a response that is not a
 * JSON object at all skips everything, and it is reported under its own error code.
 */
package com.dallero.sdk.ha.request;

import android.util.Log;

import com.dallero.sdk.util.Logger;
import com.dallero.sdk.hA.AdController;
import com.dallero.sdk.controller.creative.CreativeHandler;
import com.dallero.sdk.internal.Downloader;
import com.dallero.sdk.request.UnitUpdater;

import org.json.JSONException;
import org.json.JSONObject;

public class InitResponseParser {
    static void parse(AdController adController, String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // The opt getters never throw. A missing key leaves an empty string, 0 or false in the
            // setting, and that value overwrites whatever was stored before.
            adController.getSettings().setToken(jsonObject.optString("token"));
            // cache becomes the download cap that CreativeDownloader compares with its request
            // count. A missing key gives 0, so no creative is fetched.
            adController.getConfig().setDownloadCount(jsonObject.optInt("cache"));
            adController.getConfig().setTrackTime(jsonObject.optInt("track"));
            adController.getConfig().setImageCloseTimer(jsonObject.optInt("image_close_timer"));
            adController.getConfig().setVideoCloseTimer(jsonObject.optInt("video_close_timer"));
            adController.getConfig().setSdkBaseUrl(jsonObject.optString("sdk_base_url"));
            adController.getConfig().setRequestTime(jsonObject.optString("responseTime"));
            adController.getConfig().setRequestDate(jsonObject.optString("responseDate"));
            adController.getConfig().setDuplicateCheck(jsonObject.optBoolean("duplication_check"));
            adController.getConfig().setIntervalProcess(jsonObject.optInt("interval_process"));
            adController.getConfig().setExitDialogEnabled(jsonObject.optBoolean("display_exit_dialog"));

            try {
                // getString throws when the key is missing, so the loading url is stored and the
                // download started only when the response contains it.
                String startPicUrl = jsonObject.getString("start_pic_url");
                adController.getConfig().setLoadingWebUrl(startPicUrl);
                Downloader.download(adController.getContext(), startPicUrl, adController.getErrorReporter());
            } catch (JSONException e) {
                Logger.error("<<<------ Exception on Ad : Error 11159 ------>>>", Log.WARN);
                adController.getErrorReporter().report(e, "InitializeParser", "parse");
            }

            try {
                // cache_ad is read as a string and parsed as a JSON array in CreativeHandler. The
                // download cap set above from "cache" is read through the same config.
                String creativeList = jsonObject.getString("cache_ad");
                CreativeHandler handler = new CreativeHandler(adController.getContext(), creativeList);
                handler.parseCreatives(adController.getConfig(), adController.getErrorReporter());
            } catch (JSONException e) {
                Logger.error("<<<------ Exception on Ad : Error 11161 ------>>>", Log.WARN);
                adController.getErrorReporter().report(e, "InitializeParser", "parse");
            }

            try {
                // units is handed to UnitUpdater as raw text, together with the config that was
                // already updated above.
                String units = jsonObject.getString("units");
                UnitUpdater unitsLoader = new UnitUpdater(adController.getDatabase()
                        , adController.getConfig(), adController.getErrorReporter(), units);
                unitsLoader.update();
            } catch (JSONException e) {
                Logger.error("<<<------ Exception on Ad : Error 11162 ------>>>", Log.WARN);
                adController.getErrorReporter().report(e, "InitializeParser", "parse");
            }
        } catch (JSONException e) {
            Logger.error("<<<------ Exception on Ad : Error 11160 ------>>>", Log.WARN);
            adController.getErrorReporter().report(e, "InitializeParser", "parse");
            e.printStackTrace();
        }
    }
}
