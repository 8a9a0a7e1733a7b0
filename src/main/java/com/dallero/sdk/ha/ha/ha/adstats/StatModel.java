/*
 * Reads and writes ad statistics rows in TABLE_AD_STAT through the inherited DbGateway calls, each
 * tagged with ModelType.STAT_MODEL. insert turns a StatItem into column values with toValues;
 * findById, getFirst and addEvent turn a row back into a StatItem with fromCursor, so the two must
 * name the same columns. Most setters change one or a few columns of a single row chosen by KEY_ID
 * and leave the rest as stored. addEvent is a read-then-write step: it loads the row, appends to
 * its JSON event list and writes the list back.
 */
package com.dallero.sdk.ha.ha.ha.adstats;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dallero.sdk.util.Logger;
import com.dallero.sdk.ha.hA.BaseItem;
import com.dallero.sdk.data.local.db.DbTask;
import com.dallero.sdk.data.local.db.DbGateway;
import com.dallero.sdk.data.local.db.ModelType;

import java.util.Vector;

import org.json.JSONArray;

public class StatModel extends DbGateway
        implements StatDao {


    /**
     * Passed as the model type on every gateway call in this class.
     */
    private ModelType dbTable = ModelType.STAT_MODEL;

    public StatModel(SQLiteOpenHelper db, Context context, Vector<DbTask> pendingRequests) {
        super(db, context, pendingRequests);
    }



    /**
     * Writes only KEY_VIDEO_QUALITY. The id is concatenated into the where clause, so an id with
     * no row matches nothing.
     */
    public void setVideoQuality(long id, int quality) {
        ContentValues values = new ContentValues();
        values.put("KEY_VIDEO_QUALITY", quality);

        String whereClause = " KEY_ID  = " + id + " ";

        super.updateRows("TABLE_AD_STAT", values, whereClause, null, dbTable);
    }

    public void setMuted(long id, int muted) {
        ContentValues values = new ContentValues();
        values.put("KEY_MUTED", muted);

        String whereClause = " KEY_ID  = " + id + " ";

        super.updateRows("TABLE_AD_STAT", values, whereClause, null, dbTable);
    }

    public void deleteById(long itemID) {
        // Logs whatever count deleteRows returns for this id.
        long count = super.deleteRows("TABLE_AD_STAT", " KEY_ID  = " + itemID + " ", null, dbTable);

        Logger.debugAt("Done with ->" + count, 1);
    }

    public void setActionCode(long id, int code) {
        ContentValues values = new ContentValues();
        values.put("KEY_ACTION_CODE", code);

        String whereClause = " KEY_ID  = " + id + " ";

        super.updateRows("TABLE_AD_STAT", values, whereClause, null, dbTable);
    }

    public StatItem getFirst() {
        // There is no ORDER BY, so the row returned is whichever one SQLite yields first. An empty
        // table gives null, because fromCursor returns null for a cursor with no rows.
        return fromCursor(super.rawQuery("SELECT * FROM TABLE_AD_STAT  limit 1;", null, dbTable), true);
    }

    /**
     * Writes a fixed 1, so this method can only set the flag and never clear it.
     */
    public void setSkipClicked(long id) {
        ContentValues values = new ContentValues();
        values.put("KEY_SKIP_CLICKED", 1);

        String whereClause = " KEY_ID  = " + id + " ";

        super.updateRows("TABLE_AD_STAT", values, whereClause, null, dbTable);
    }

    /**
     * Writes the same fixed 1 as setSkipClicked, but binds the id as a ? argument instead of
     * concatenating it.
     */
    public void setForceClick(long id) {
        ContentValues values = new ContentValues();
        values.put("KEY_FORCE_CLICK", 1);

        super.updateRows("TABLE_AD_STAT", values, "KEY_ID = ?", new String[]{String.valueOf(id)}, dbTable);
    }

    /**
     * The only update here that reports an outcome: it returns true when updateRows counts at
     * least one changed row. For example, an unknown id gives 0, so the method returns false.
     */
    public boolean updateViewPercent(long id, int viewed_percent) {
        ContentValues values = new ContentValues();
        values.put("KEY_VIEW_PERCENT", viewed_percent);

        String whereClause = " KEY_ID  = " + id + " ";

        long count = super.updateRows("TABLE_AD_STAT", values, whereClause, null, dbTable);

        return count > 0L;
    }

    /**
     * Returns the id from insertRow. A SQLiteConstraintException is logged at INFO level and
     * turned into -1, so callers must check for -1 before passing the id to the setters.
     */
    public long insert(StatItem statItem) {
        ContentValues values = toValues(statItem);
        try {
            return super.insertRow("TABLE_AD_STAT", values, dbTable);
        } catch (SQLiteConstraintException e) {
            Logger.debugAt("StatModel: " + e.toString(), Log.INFO);
        }
        return -1;
    }

    /**
     * Both columns go into one ContentValues and are written by a single updateRows call.
     */
    public void setAdClosedAndState(long id, int adClosed, int state) {
        ContentValues values = new ContentValues();

        values.put("KEY_AD_CLOSED", adClosed);
        values.put("KEY_STATE", state);

        String whereClause = " KEY_ID  = " + id + " ";

        super.updateRows("TABLE_AD_STAT", values, whereClause, null, dbTable);
    }

    public StatItem findById(long id) {
        return fromCursor(super.rawQuery("SELECT * FROM TABLE_AD_STAT  WHERE KEY_ID =" + id + "  ;", null, dbTable), true);
    }

    /**
     * Maps the cursor's current row, moving to the first row only when the cursor has not been
     * positioned yet, so a caller that has already moved the cursor gets that row. A null or empty
     * cursor yields null. When close is true, the gateway's close() is called after the row is
     * read.
     */
    protected StatItem fromCursor(Cursor cursor, boolean close) {
        if ((cursor == null) || (cursor.getCount() == 0)) return null;

        if (cursor.getPosition() == -1) cursor.moveToFirst();

        StatItem row = new StatItem();

        row.setId(cursor.getLong(cursor.getColumnIndex("KEY_ID")));
        row.setUnitCode(cursor.getString(cursor.getColumnIndex("KEY_UNIT_CODE")));
        row.setAdId(cursor.getInt(cursor.getColumnIndex("KEY_AD_ID")));
        row.setTestMode(cursor.getInt(cursor.getColumnIndex("KEY_IS_TEST_MODE")));
        row.setPositionViewedValue(cursor.getInt(cursor.getColumnIndex("KEY_POSITION_VIEWED")));
        row.setViewPercent(cursor.getInt(cursor.getColumnIndex("KEY_VIEW_PERCENT")));
        row.setQuality(cursor.getInt(cursor.getColumnIndex("KEY_VIDEO_QUALITY")));
        row.setActionCodeValue(cursor.getInt(cursor.getColumnIndex("KEY_ACTION_CODE")));
        row.setAdClosed(cursor.getInt(cursor.getColumnIndex("KEY_AD_CLOSED")));
        row.setAdMuted(cursor.getInt(cursor.getColumnIndex("KEY_MUTED")));
        row.setAdToken(cursor.getString(cursor.getColumnIndex("KEY_TOKEN")));
        row.setState(cursor.getInt(cursor.getColumnIndex("KEY_STATE")));
        row.setForceClick(cursor.getInt(cursor.getColumnIndex("KEY_FORCE_CLICK")));
        row.setSkipClicked(cursor.getInt(cursor.getColumnIndex("KEY_SKIP_CLICKED")));
        row.setCreatedAt(cursor.getString(cursor.getColumnIndex("KEY_DATE")));
        row.setEvents(cursor.getString(cursor.getColumnIndex("KEY_EVENT")));
        // This column list must stay in step with toValues. KEY_ID is read here even though
        // toValues never writes it.
        row.setRetargeting(cursor.getInt(cursor.getColumnIndex("KEY_RTRG")));

        if (close) super.close();

        return row;
    }


    public void setRetargeting(int retargeting, long itemID) {
        ContentValues values = new ContentValues();
        values.put("KEY_RTRG", retargeting);

        String whereClause = " KEY_ID  = " + itemID + " ";

        super.updateRows("TABLE_AD_STAT", values, whereClause, null, dbTable);
    }

    public void setPositionViewed(long itemID, int position_viewed) {
        ContentValues values = new ContentValues();
        values.put("KEY_POSITION_VIEWED", position_viewed);

        String whereClause = " KEY_ID  = " + itemID + " ";

        super.updateRows("TABLE_AD_STAT", values, whereClause, null, dbTable);
    }

    public void setViewPercentAndAction(long id, int percent, int action_code) {
        ContentValues values = new ContentValues();
        values.put("KEY_VIEW_PERCENT", percent);
        values.put("KEY_ACTION_CODE", action_code);

        String whereClause = " KEY_ID  = " + id + " ";

        super.updateRows("TABLE_AD_STAT", values, whereClause, null, dbTable);
    }

    /**
     * Writes the three progress columns in one updateRows call; setViewPercentAndAction does the
     * same without KEY_POSITION_VIEWED.
     */
    public void updateProgress(long id, int percent, int action_code, int position_viewed) {
        ContentValues values = new ContentValues();
        values.put("KEY_VIEW_PERCENT", percent);
        values.put("KEY_ACTION_CODE", action_code);
        values.put("KEY_POSITION_VIEWED", position_viewed);

        String whereClause = " KEY_ID  = " + id + " ";

        super.updateRows("TABLE_AD_STAT", values, whereClause, null, dbTable);
    }

    // Appends the event to the row's JSON event list; an unreadable list starts over empty.
    public void addEvent(long id, String event) {
        // Passes close as false, so close() is not called between this read and the update below.
        StatItem statItem = fromCursor(super.rawQuery("SELECT * FROM TABLE_AD_STAT  WHERE KEY_ID =" + id + "  ;", null, dbTable), false);

        // If no row has this id, nothing is written and the event is dropped.
        if (statItem == null) {
            return;
        }

        JSONArray events;

        String eventList = statItem.getEvents();
        try {
            events = new JSONArray(eventList);
        } catch (Exception e) {
            events = new JSONArray();
        }
        // For example, a stored list ["a"] with event "b" becomes ["a","b"], and that whole text
        // replaces KEY_EVENT.
        events.put(event);

        Logger.debug("Add Event:" + event + ", to eventList:" + events.toString());


        ContentValues values = new ContentValues();
        values.put("KEY_EVENT", events.toString());

        String whereClause = " KEY_ID  = " + id + " ";

        super.updateRows("TABLE_AD_STAT", values, whereClause, null, dbTable);
    }

    @Override
    protected ContentValues toValues(BaseItem item) {
        // The cast expects a StatItem; any other BaseItem throws ClassCastException.
        StatItem statItem = (StatItem) item;
        ContentValues values = new ContentValues();

        // KEY_ID is not put, so the item's own id plays no part in an insert.
        values.put("KEY_AD_ID", statItem.getAdId());
        values.put("KEY_TOKEN", statItem.getAdToken());
        values.put("KEY_IS_TEST_MODE", statItem.getIsTestMode());
        values.put("KEY_VIEW_PERCENT", statItem.getViewPercent());
        values.put("KEY_POSITION_VIEWED", statItem.getPositionViewed());
        values.put("KEY_ACTION_CODE", statItem.getActionCode());
        values.put("KEY_MUTED", statItem.getAdMuted());
        values.put("KEY_UNIT_CODE", statItem.getUnitCode());
        values.put("KEY_AD_CLOSED", statItem.getAdClosed());
        values.put("KEY_SKIP_CLICKED", statItem.getSkipClicked());
        values.put("KEY_STATE", statItem.getState());
        values.put("KEY_VIDEO_QUALITY", statItem.getQuality());
        values.put("KEY_DATE", statItem.getCreatedAt());
        values.put("KEY_FORCE_CLICK", statItem.getIsForceClick());
        values.put("KEY_EVENT", statItem.getEvents());
        values.put("KEY_RTRG", statItem.getRetargeting());

        return values;
    }
}
