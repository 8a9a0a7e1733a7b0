/*
 * Each report goes to logcat as a warning and, while the store is still set, into a row holding
 * the text and a local "yyyy-MM-dd HH:mm:ss" time. The Throwable overloads first flatten their
 * input to "tag.method: exception" text. After close, reports reach logcat only.
 */
package com.dallero.sdk.Ha;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.dallero.sdk.data.local.db.AdDatabase;
import com.dallero.sdk.data.local.db.ModelType;
import com.dallero.sdk.db.errorlog.ErrorLogModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps the SDK's errors in TABLE_ERROR_LOGS (through ErrorLogModel) until TrackerSync sends them.
 */
public class ErrorReporter {
    private ErrorLogModel errorLogs;

    private ErrorReporter(ErrorLogModel errorLogs) {
        this.errorLogs = errorLogs;
    }

    public static ErrorReporter create(Context context) {
        return new ErrorReporter(AdDatabase.getInstance(context).getErrorLogStore());
    }

    public void report(String error) {
        Log.w("ErrorReporter", error);
        if (errorLogs == null) return;
        ContentValues values = new ContentValues();
        values.put("KEY_ERROR", error);
        // A new formatter is made per call so that no SimpleDateFormat, which is not thread-safe,
        // is shared between calls.
        values.put("KEY_DATE", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()));
        errorLogs.insertRow("TABLE_ERROR_LOGS", values, ModelType.ERROR_MODEL);
    }

    public void report(Throwable e, String tag, String method) {
        // Example: tag "AdSession", method "toggleMute" and an IOException give
        // "AdSession.toggleMute: java.io.IOException: " followed by its message.
        report(tag + "." + method + ": " + e);
    }

    public void logError(Throwable e, String tag, String method) {
        report(e, tag, method);
    }

    public void close() {
        errorLogs = null;
    }
}
