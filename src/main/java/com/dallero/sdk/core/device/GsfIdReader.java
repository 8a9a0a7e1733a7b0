package com.dallero.sdk.core.device;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reads the Google Services Framework id (hex) from the gservices provider; null when the device
 * has none.
 */
public class GsfIdReader {
    private static final Uri GSERVICES = Uri.parse("content://com.google.android.gsf.gservices");

    public static void readGsfId(Context context, GsfIdCallback callback) {
        String id = null;
        try (Cursor c = context.getContentResolver().query(GSERVICES, null, null, new String[]{"android_id"}, null)) {
            if (c != null && c.moveToFirst() && c.getColumnCount() >= 2 && c.getString(1) != null)
                id = Long.toHexString(Long.parseLong(c.getString(1)));
        } catch (Exception ignored) {
            // no gservices provider
        }
        callback.onGsfIdRead(id);
    }
}
