package com.dallero.sdk.ha.request;

import com.dallero.sdk.util.Logger;
import com.dallero.sdk.hA.AdController;
import com.dallero.sdk.controller.creative.CreativeHandler;
import com.dallero.sdk.internal.Downloader;
import com.dallero.sdk.request.UnitUpdater;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields that are absent fall back to optX defaults: 0, "" or false.
 */
public class InitResponseParser {
    static void parse(AdController adController, String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // This token is the one Initializer later reads back from settings to send in
            // buildInitParams.
            adController.getSettings().setToken(jsonObject.optString("token"));
            adController.getDateStore().setDownloadCount(jsonObject.optInt("cache"));
            adController.getDateStore().setTrackTime(jsonObject.optInt("track"));
            adController.getDateStore().setImageCloseTimer(jsonObject.optInt("image_close_timer"));
            adController.getDateStore().setVideoCloseTimer(jsonObject.optInt("video_close_timer"));
            adController.getDateStore().setSdkBaseUrl(jsonObject.optString("sdk_base_url"));
            adController.getDateStore().setRequestTime(jsonObject.optString("responseTime"));
            adController.getDateStore().setRequestDate(jsonObject.optString("responseDate"));
            adController.getDateStore().setDuplicateCheck(jsonObject.optBoolean("duplication_check"));
            adController.getDateStore().setIntervalProcess(jsonObject.optInt("interval_process"));
            adController.getDateStore().setExitDialogEnabled(jsonObject.optBoolean("display_exit_dialog"));

            // Each section has its own try block, so a missing or bad start_pic_url, cache_ad or
            // units does not stop the other sections.
            try {
                String start_pic = jsonObject.getString("start_pic_url");
                adController.getDateStore().setLoadingWebUrl(start_pic);
                Downloader.download(adController.getContext(), start_pic, adController.getErrorReporter());
            } catch (JSONException e) {
                Logger.error("<<<------ Exception on Ad : Error 11159 ------>>>", 5);
                adController.getErrorReporter().report(e, "InitializeParser", "parse");
            }

            try {
                // cache_ad is read as a string and parsed as a JSON array in CreativeHandler. The
                // download cap set above from "cache" is read through the same date store.
                String creativeList = jsonObject.getString("cache_ad");
                CreativeHandler handler = new CreativeHandler(adController.getContext(), creativeList);
                handler.parseCreatives(adController.getDateStore(), adController.getErrorReporter());
            } catch (JSONException e) {
                Logger.error("<<<------ Exception on Ad : Error 11161 ------>>>", 5);
                adController.getErrorReporter().report(e, "InitializeParser", "parse");
            }

            try {
                String units = jsonObject.getString("units");
                UnitUpdater unitsLoader = new UnitUpdater(adController.getDatabase()
                        , adController.getDateStore(), adController.getErrorReporter(), units);
                unitsLoader.update();
            } catch (JSONException e) {
                Logger.error("<<<------ Exception on Ad : Error 11162 ------>>>", 5);
                adController.getErrorReporter().report(e, "InitializeParser", "parse");
            }
        } catch (JSONException e) {
            Logger.error("<<<------ Exception on Ad : Error 11160 ------>>>", 5);
            adController.getErrorReporter().report(e, "InitializeParser", "parse");
            e.printStackTrace();
        }
    }
}
