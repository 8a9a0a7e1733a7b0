/*
 * Stores the unit list from a JSON array string in the unit store. Each element is parsed into an
 * AdUnit and given the current date and time in extra. A unit with a positive id is updated by id,
 * or inserted when no row was changed. After the loop, updateAllUnits receives the current date
 * and time. A JSON error is reported under the tag without being rethrown, and the units processed
 * before it stay saved.
 */
package com.dallero.sdk.request;

import com.dallero.sdk.ha.hA.AdUnit;
import com.dallero.sdk.data.local.db.AdDatabase;
import com.dallero.sdk.ha.ha.hA.ConfigPrefs;
import com.dallero.sdk.Ha.ErrorReporter;
import com.dallero.sdk.util.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class UnitUpdater {
    private String tag = "AdUnitHandler";
    private String unitsJson;
    private ConfigPrefs config;
    private ErrorReporter errorReporter;
    AdDatabase database;

    public UnitUpdater(AdDatabase database, ConfigPrefs config, ErrorReporter errorReporter, String unitsJson) {
        this.unitsJson = unitsJson;
        this.config = config;
        this.errorReporter = errorReporter;
        this.database = database;
    }

    public void update() {
        try {
            JSONArray unitsArray = new JSONArray(unitsJson);
            // Date and time are joined by three spaces, the layout UnitHandler splits on.
            String lastDateTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "   " + new SimpleDateFormat("HH:mm:ss").format(new Date());
            for (int index = 0; index < unitsArray.length(); index++) {
                String unitString = unitsArray.getString(index);
                AdUnit unit = new AdUnit().parseAd(errorReporter, unitString);
                unit.setExtra(lastDateTime);
                // An update count of 0 means no row has that id yet, so the unit is inserted
                // instead.
                if (unit != null && unit.getId() > 0) {
                    int updatedRows = database.getUnitStore().updateUnit(unit);
                    if (updatedRows == 0) {
                        database.getUnitStore().insertUnit(unit);
                    }
                }
            }
            String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            String time = new SimpleDateFormat("HH:mm:ss").format(new Date());
            // Dates are formatted again here with the same patterns, separately from the stamp
            // given to each unit.
            int rows = database.getUnitStore().updateAllUnits(date, time);
            Logger.debugAt("update unit, row affected->" + rows, 1);
        } catch (JSONException e) {
            e.printStackTrace();
            errorReporter.report(e, tag, "parse");
        }
    }
}
