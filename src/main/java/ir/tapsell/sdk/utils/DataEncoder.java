package ir.tapsell.sdk.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes data for a request body as Base64 of its UTF-8 bytes.
 */
public class DataEncoder {

    public static String encode(String data) {
        return Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
