/*
 * Parses the JSON array of creatives and hands each one to a single CreativeDownloader, so all
 * creatives in one call share its request count, its list of creative data and the download cap.
 * Each element gives an id, a link and a media_file array of strings, which are built into a
 * CreativeItem before downloadCreative is called.
 */
package com.dallero.sdk.controller.creative;

import android.content.Context;

import com.dallero.sdk.Ha.ErrorReporter;
import com.dallero.sdk.Ha.SdkUtils;
import com.dallero.sdk.ha.hA.CreativeItem;
import com.dallero.sdk.ha.http.NetworkUtils;
import com.dallero.sdk.ha.ha.hA.ConfigPrefs;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * gets json source from initialize api and handle
 * the creative relate data
 */
public class CreativeHandler {
    private Context context;
    private String json;

    public CreativeHandler(Context context, String json) {
        this.context = context;
        this.json = json;
    }

    /**
     * Items are handled in array order. A JSONException from any element, such as a missing key or
     * a media_file that is not an array, ends the loop there, so later creatives are skipped while
     * earlier ones have already started their fetches.
     */
    public void parseCreatives(ConfigPrefs pref, ErrorReporter errorReporter) {
        int networkType = NetworkUtils.getNetworkType(context);
        try {
            // One downloader serves the whole array, so its counter limits how many creative
            // fetches this call starts.
            CreativeDownloader downloader = new CreativeDownloader(context, errorReporter, networkType);
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                CreativeItem item = new CreativeItem();
                item.setId(object.getInt("id"));
                item.setCreativeLink(object.getString("link"));

                JSONArray jsonArray = object.getJSONArray("media_file");
                Vector<String> files = new Vector<>();
                for (int j = 0; j < jsonArray.length(); j++)
                    files.add((String) jsonArray.get(j));
                item.setMediaFiles(files);
                downloader.downloadCreative(item, pref);
            }
        } catch (JSONException e) {
            SdkUtils.logError(context, e, "CreativeHandler", "parse");
        }
    }
}
