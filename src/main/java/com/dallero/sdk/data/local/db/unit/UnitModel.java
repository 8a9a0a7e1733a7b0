/*
 * Keeps ad unit settings in AD_UNIT_ITEMS, keyed by KEY_AD_UNIT_ID, through the DbGateway helpers.
 * insertUnit writes a full row via toValues, and getUnit rebuilds an AdUnit via toItem; the unit's
 * extra field maps to KEY_LAST_TIME in both directions. Each per-unit update method rewrites a
 * chosen subset of columns for one unit id. refreshTime and updateAllUnits instead stamp
 * KEY_LAST_TIME across many rows at once. KEY_TYPE must hold an AdUnitType constant name, because
 * toItem parses that column with valueOf.
 */
package com.dallero.sdk.data.local.db.unit;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dallero.sdk.util.Logger;
import com.dallero.sdk.display.util.AppUtils;
import com.dallero.sdk.ha.hA.BaseItem;
import com.dallero.sdk.ha.hA.AdUnit;
import com.dallero.sdk.data.local.db.DbGateway;
import com.dallero.sdk.ha.ha.ha.DbAction;
import com.dallero.sdk.data.local.db.DbTask;
import com.dallero.sdk.data.local.db.ModelType;
import com.dallero.sdk.data.ad.request.AdUnitType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

@SuppressWarnings("all")
public class UnitModel extends DbGateway implements UnitDao {

    private ModelType model = ModelType.UNIT_MODEL;

    public UnitModel(SQLiteOpenHelper baseHelper, Context context, Vector<DbTask> dbRequests) {
        super(baseHelper, context, dbRequests);
    }

    /**
     * Returns null when no row matches. Otherwise it returns the first matching row and runs
     * close() after reading it.
     */
    public AdUnit getUnit(String unitId) {
        return toItem(super.rawQuery("SELECT * FROM AD_UNIT_ITEMS  WHERE KEY_AD_UNIT_ID " +
                "=? ;", new String[]{String.valueOf(unitId)}, model), true);
    }

    /**
     * Leaves KEY_ID, KEY_AD_UNIT_ID, KEY_COUNT and KEY_LAST_TIME untouched, so a stored count and
     * last time are kept. It returns whatever updateRows returns for the matched unit id, and a
     * null type throws NullPointerException at name().
     */
    public int updateUnit(AdUnit unitItem) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("KEY_NAME", unitItem.getName());
        contentValues.put("KEY_AD_TYPE", unitItem.getAdType());
        // toItem parses this text back with AdUnitType.valueOf, so it must stay an enum constant
        // name.
        contentValues.put("KEY_TYPE", unitItem.getType().name());
        contentValues.put("KEY_REWARDIING_VALUE", unitItem.getValue());
        contentValues.put("KEY_IS_FOR_TIME", unitItem.isTimeSet());
        contentValues.put("KEY_IS_CLOSE_ENABLE", unitItem.isCloseEnable());
        contentValues.put("KEY_POPUP_ENABLE", unitItem.isPopupEnable());
        contentValues.put("KEY_IS_FULL_SCREEN", unitItem.isFullScreen());
        contentValues.put("KEY_HAS_FORCELINK", unitItem.hasForceLink());
        contentValues.put("KEY_IS_SKIP_ENABLE", unitItem.isSkipEnable());
        contentValues.put("KEY_IS_CLOSE_TIMER_ENABLE", unitItem.isCloseTimerEnable());
        return super.updateRows("AD_UNIT_ITEMS",
                contentValues,
                " KEY_AD_UNIT_ID  = ? ",
                new String[]{String.valueOf(unitItem.getUnitId())},
                model);
    }

    public void refreshTime() {
        // The stamp is the date, three spaces, then the time, in the shape yyyy-MM-dd   HH:mm:ss,
        // before it goes through AppUtils.format. updateAllUnits builds its stamp with the same
        // three-space join.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        String date = dateFormat.format(new Date());
        String time = timeFormat.format(new Date());
        String lastTime = AppUtils.format(date + "   " + time);
        Logger.debugAt("new time and date [" + lastTime + "]", Log.VERBOSE);
        // Only rows flagged as timed are stamped, and the flag is matched against "1" because
        // booleans are stored as 1 or 0. This goes through execSQL with its own DbTask rather than
        // updateRows, so no count comes back.
        super.execSQL("UPDATE AD_UNIT_ITEMS SET KEY_LAST_TIME = ? WHERE KEY_IS_FOR_TIME = ?",
                new String[]{lastTime, "1"},
                new DbTask(DbAction.UPDATE, ModelType.UNIT_MODEL)
        );
    }

    public int updateAllUnits(String date, String time) {
        ContentValues contentValues = new ContentValues();
        String lastTime = AppUtils.format(date + "   " + time);
        // The where clause matches only the exact text that joining two nulls with three spaces
        // produces, "null   null". Rows holding any other value, including SQL NULL, are left
        // alone.
        contentValues.put("KEY_LAST_TIME", lastTime);
        // only rows whose last time was never set
        return super.updateRows("AD_UNIT_ITEMS",
                contentValues,
                " KEY_LAST_TIME  = 'null   null' ",
                null,
                model);
    }

    @Override
    protected ContentValues toValues(BaseItem baseItem) {
        // The cast throws ClassCastException for any BaseItem that is not an AdUnit.
        AdUnit unitItem = (AdUnit) baseItem;
        ContentValues contentValues = new ContentValues();
        contentValues.put("KEY_ID", unitItem.getId());
        contentValues.put("KEY_AD_UNIT_ID", unitItem.getUnitId());
        contentValues.put("KEY_NAME", unitItem.getName());
        // getType() + "" is read back with AdUnitType.valueOf, so it must give a constant's name. A
        // null type would be stored as "null" and make valueOf throw when the row is read.
        contentValues.put("KEY_TYPE", unitItem.getType() + "");
        contentValues.put("KEY_COUNT", unitItem.getUnitNumber());
        contentValues.put("KEY_IS_FOR_TIME", unitItem.isTimeSet());
        contentValues.put("KEY_LAST_TIME", unitItem.getExtra());
        contentValues.put("KEY_IS_CLOSE_ENABLE", unitItem.isCloseEnable());
        contentValues.put("KEY_REWARDIING_VALUE", unitItem.getValue());
        contentValues.put("KEY_AD_TYPE", unitItem.getAdType());
        contentValues.put("KEY_POPUP_ENABLE", unitItem.isPopupEnable());
        contentValues.put("KEY_IS_FULL_SCREEN", unitItem.isFullScreen());
        contentValues.put("KEY_IS_SKIP_ENABLE", unitItem.isSkipEnable());
        contentValues.put("KEY_IS_CLOSE_TIMER_ENABLE", unitItem.isCloseTimerEnable());
        contentValues.put("KEY_HAS_FORCELINK", unitItem.hasForceLink());
        return contentValues;
    }

    /**
     * Returns null for a null or empty cursor. Otherwise it reads the current row, first moving a
     * cursor that has not been moved yet to its first row. close() runs afterwards only when close
     * is true.
     */
    protected AdUnit toItem(final Cursor cursor, final boolean close) {
        if (cursor != null && cursor.getCount() != 0) {
            if (cursor.getPosition() == -1) {
                cursor.moveToFirst();
            }
            final AdUnit unitItem = new AdUnit();
            unitItem.setId(cursor.getInt(cursor.getColumnIndex("KEY_ID")));
            unitItem.setUnitId(cursor.getString(
                    cursor.getColumnIndex("KEY_AD_UNIT_ID")));
            unitItem.setName(cursor.getString(
                    cursor.getColumnIndex("KEY_NAME")));
            // Throws IllegalArgumentException when the stored text is not a AdUnitType constant
            // name.
            unitItem.setType(AdUnitType.valueOf(cursor.getString(
                    cursor.getColumnIndex("KEY_TYPE"))));
            // For this flag and the flag columns below, only a stored 1 counts as true.
            unitItem.setTimeSet(cursor.getInt(
                    cursor.getColumnIndex("KEY_IS_FOR_TIME")) == 1);
            unitItem.setUnitNumber(cursor.getInt(
                    cursor.getColumnIndex("KEY_COUNT")));
            unitItem.setExtra(cursor.getString(
                    cursor.getColumnIndex("KEY_LAST_TIME")));
            unitItem.setValue(cursor.getString(
                    cursor.getColumnIndex("KEY_REWARDIING_VALUE")));
            unitItem.setAdType(cursor.getInt(
                    cursor.getColumnIndex("KEY_AD_TYPE")));
            unitItem.setCloseEnable(cursor.getInt(
                    cursor.getColumnIndex("KEY_IS_CLOSE_ENABLE")) == 1);
            unitItem.setPopupEnable(cursor.getInt(
                    cursor.getColumnIndex("KEY_POPUP_ENABLE")) == 1);
            unitItem.setFullScreen(cursor.getInt(
                    cursor.getColumnIndex("KEY_IS_FULL_SCREEN")) == 1);
            unitItem.setSkipEnable(cursor.getInt(
                    cursor.getColumnIndex("KEY_IS_SKIP_ENABLE")) == 1);
            unitItem.setCloseTimerEnable(cursor.getInt(
                    cursor.getColumnIndex("KEY_IS_CLOSE_TIMER_ENABLE")) == 1);
            unitItem.setHasForceLink(cursor.getInt(
                    cursor.getColumnIndex("KEY_HAS_FORCELINK")) == 1);
            if (close) {
                super.close();
            }
            return unitItem;
        } else {
            return null;
        }
    }

    /**
     * Changes the count, name, type and timed flag of the row whose KEY_AD_UNIT_ID equals
     * unitCode; the unitId argument is what gets written to KEY_NAME. A null type throws
     * NullPointerException at name() before any update runs, and the result of updateRows is
     * discarded.
     */
    public void updateUnitCount(int count, String unitId,
                            AdUnitType type, String unitCode, boolean isForTime) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("KEY_COUNT", count);
        contentValues.put("KEY_NAME", unitId);
        contentValues.put("KEY_TYPE", type.name());
        contentValues.put("KEY_IS_FOR_TIME", isForTime);
        super.updateRows("AD_UNIT_ITEMS",
                contentValues,
                " KEY_AD_UNIT_ID  = ? ",
                new String[]{String.valueOf(unitCode)},
                model);
    }

    /**
     * Same shape as updateUnitCount, but writes KEY_LAST_TIME instead of KEY_COUNT. The time is
     * stored exactly as given, without the AppUtils.format step that refreshTime and
     * updateAllUnits apply.
     */
    public void updateUnitTime(String time, String unitId,
                           AdUnitType type, String unitCode, boolean isForTime) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("KEY_LAST_TIME", time);
        contentValues.put("KEY_NAME", unitId);
        contentValues.put("KEY_TYPE", type.name());
        contentValues.put("KEY_IS_FOR_TIME", isForTime);
        super.updateRows("AD_UNIT_ITEMS",
                contentValues,
                " KEY_AD_UNIT_ID  = ? ",
                new String[]{String.valueOf(unitCode)},
                model);
    }

    public boolean insertUnit(AdUnit unitItem) {
        ContentValues contentValues = toValues(unitItem);
        try {
            // A constraint violation on insert is logged at INFO and returns false; other failures
            // propagate to the caller.
            return (super.insertRow("AD_UNIT_ITEMS", contentValues, model) > 0);
        } catch (SQLiteConstraintException exception) {
            Logger.debugAt("UnitModel: " + exception.toString(), Log.INFO);
            return false;
        }
    }
}
