/*
 * Measures elapsed time between a stored start mark and an operation mark, and keeps a running
 * text log of those spans in the private preferences file temp_store_pref. checkSession or
 * captureStart writes the start time. markOperation writes the end time and appends the
 * difference, and resetSession clears the log.
 */
package com.dallero.sdk.ha.ha.hA;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DiffTimer {
    /**
     * Static, so every instance shares the file opened by the latest constructor.
     */
    private static SharedPreferences prefs;

    public DiffTimer(Context context) {
        prefs = context.getSharedPreferences("temp_store_pref", Context.MODE_PRIVATE);
    }

    private void appendDiff(String action) {
        try {
            // "HH" is the 24-hour clock, so a span across noon is right; spans crossing midnight
            // still give a negative diff.
            SimpleDateFormat f = new SimpleDateFormat("HH:mm:ss.SSS");

            // apply() updates the in-memory value at once, so the end time written by
            // markOperation is already visible here. If no start time was stored, parse throws and
            // nothing is appended. Example: a start of 10:00:00.000 and an end of 10:00:00.250
            // give a diff of 250.
            Date end = f.parse(getEndTime());
            Date start = f.parse(getStartTime());

            long diff = end.getTime() - start.getTime();
            // Entries accumulate as "action:diff,  ", for example "load:250,  ", until resetSession
            // empties the string.
            String updated = getDiff().concat(action + ":" + diff + ",  ");
            setDiff(updated);

        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    public void checkSession() {
        SimpleDateFormat f = new SimpleDateFormat("HH:mm:ss.SSS");
        setStartTime(f.format(new Date()));
    }

    /**
     * Clears only the log; START_TIME and END_TIME keep their values.
     */
    public void resetSession() {
        prefs.edit().putString("KEY_DIFF", "").apply();
    }

    public void markOperation(String action) {
        SimpleDateFormat f = new SimpleDateFormat("HH:mm:ss.SSS");
        setEndTime(f.format(new Date()));
        appendDiff(action);
    }

    /**
     * Writes the same START_TIME key as checkSession.
     */
    public void captureStart() {
        SimpleDateFormat f = new SimpleDateFormat("HH:mm:ss.SSS");
        putStartTime(f.format(new Date()));
    }


    public void setDiff(String v) {
        prefs.edit().putString("KEY_DIFF", v).apply();
    }

    public String getDiff() {
        return prefs.getString("KEY_DIFF", "");
    }

    public void setStartTime(String v) {
        prefs.edit().putString("START_TIME", v).apply();
    }

    public String getEndTime() {
        return prefs.getString("END_TIME", "");
    }

    public void setEndTime(String v) {
        prefs.edit().putString("END_TIME", v).apply();
    }

    public String getStartTime() {
        return prefs.getString("START_TIME", "");
    }

    public void putStartTime(String v) {
        prefs.edit().putString("START_TIME", v).apply();
    }


}
