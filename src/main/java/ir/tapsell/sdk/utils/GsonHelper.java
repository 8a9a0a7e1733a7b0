package ir.tapsell.sdk.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The one Gson the SDK uses for what it stores and encodes.
 */
public class GsonHelper {

    private static final Gson customGson = new GsonBuilder().create();

    public static Gson getCustomGson() {
        return customGson;
    }
}
