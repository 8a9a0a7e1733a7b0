/*
 * Tracks package install rows in TABLE_PACKAGE_INSTALLED through DbGateway, keeping per-row flags
 * for installed, install sent, removed and remove sent. Each mark method sets one of these four
 * flags to 1 on the row with the given KEY_ID. getPackages and findByPackageName read rows back
 * through fromCursor, and fromCursorList walks a multi-row cursor. Rows are cleaned up three ways:
 * deleteStale compares an integer day with KEY_DATE, purge measures time since KEY_CREATED_AD
 * against the configured track time, and flush removes duplicate ad ids. purge falls back to
 * deleteStale when a stored time cannot be parsed.
 */
package com.dallero.sdk.ha.ha.ha.packagetrack;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dallero.sdk.Ha.ErrorReporter;
import com.dallero.sdk.util.Logger;
import com.dallero.sdk.Ha.SdkUtils;
import com.dallero.sdk.ha.ha.hA.ConfigPrefs;
import com.dallero.sdk.ha.hA.BaseItem;
import com.dallero.sdk.ha.ha.ha.DbAction;
import com.dallero.sdk.data.local.db.DbTask;
import com.dallero.sdk.data.local.db.DbGateway;
import com.dallero.sdk.data.local.db.ModelType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * Data access for TABLE_PACKAGE_INSTALLED, with one row per tracked package install; all queries
 * go through BaseModel with ModelType.PACKAGE_MODEL.
 */
public class PackageModel extends DbGateway
        implements PackageDao {
    /**
     * Used on every gateway call except flush, which builds its own DbTask with DbAction.DELETE
     * and the same ModelType.
     */
    private ModelType dbTable = ModelType.PACKAGE_MODEL;

    public PackageModel(SQLiteOpenHelper db, Context context, Vector<DbTask> pendingRequests) {
        super(db, context, pendingRequests);
    }

    public void removeById(int id) {
        super.deleteRows("TABLE_PACKAGE_INSTALLED", " KEY_ID  =  " + id, null, dbTable);
    }


    // Removes old rows that were never installed, and removals that were already reported.
    public void deleteStale(int date) {
        // Each term is SQL arithmetic of the day argument minus KEY_DATE. With date 100 and
        // KEY_DATE 97, the difference is 3, which already passes the first test, so that row is
        // deleted when its KEY_IS_INSTALLED is 0. The second group deletes rows with both removal
        // flags set to 1, whatever their date.
        String olderThan2 = date + "  -  KEY_DATE  > 2  OR ";
        String olderThan71 = date + "  -  KEY_DATE  > 71  OR ";
        String olderThan8871 = date + "  -  KEY_DATE  > 8871  ";

        super.deleteRows("TABLE_PACKAGE_INSTALLED", "(( " + olderThan2 + olderThan71 + olderThan8871 + ")  AND  KEY_IS_INSTALLED  =  0 ) OR  (KEY_IS_REMOVED = 1  AND  KEY_IS_REMOVE_SENT =  1 ) ", null, dbTable);
    }

    public void markSent(int itemID) {
        ContentValues values = new ContentValues();
        values.put("KEY_IS_INSTALL_SENT", 1);

        super.updateRows("TABLE_PACKAGE_INSTALLED", values, " KEY_ID  =  " + itemID, null, dbTable);
    }

    // Keeps a single row per ad id.
    public void flush() {
        // The subquery yields one KEY_ID per KEY_AD_ID, and every row not in it is deleted.
        // Because no MIN or MAX is given, the surviving duplicate is whichever KEY_ID SQLite
        // reports for the group.
        super.execSQL("delete FROM TABLE_PACKAGE_INSTALLED where KEY_ID not in (SELECT KEY_ID FROM TABLE_PACKAGE_INSTALLED group by KEY_AD_ID ) ", new DbTask(DbAction.DELETE, ModelType.PACKAGE_MODEL));
    }

    public void markRemoveSent(int itemID) {
        ContentValues values = new ContentValues();
        values.put("KEY_IS_REMOVE_SENT", 1);

        super.updateRows("TABLE_PACKAGE_INSTALLED", values, " KEY_ID  =  " + itemID, null, dbTable);
    }

    /**
     * Returns an empty Vector, not null, when the table has no rows.
     */
    public Vector<PackageTableItem> getPackages() {
        String sql = "SELECT * FROM TABLE_PACKAGE_INSTALLED";

        return fromCursorList(super.rawQuery(sql, null, dbTable));
    }

    public void markRemoved(int itemID) {
        ContentValues values = new ContentValues();
        values.put("KEY_IS_REMOVED", 1);

        super.updateRows("TABLE_PACKAGE_INSTALLED", values, " KEY_ID  =  " + itemID, null, dbTable);
    }

    @Override
    protected ContentValues toValues(BaseItem item) {
        PackageTableItem packageItem = (PackageTableItem) item;
        ContentValues values = new ContentValues();

        values.put("KEY_AD_ID", packageItem.getAdId());
        values.put("KEY_PACKAGE_NAME", packageItem.getPackageName());
        values.put("KEY_AD_UNIT_ID", packageItem.getAdUnitId());
        values.put("KEY_MULTIMEDIA_ID", packageItem.getMultimediaId());
        values.put("KEY_IS_INSTALLED", packageItem.isInstalledFlag());
        values.put("KEY_IS_INSTALL_SENT", packageItem.isSentFlag());
        values.put("KEY_IS_REMOVED", packageItem.isRemovedFlag());
        values.put("KEY_IS_REMOVE_SENT", packageItem.isRemoveSentFlag());
        values.put("KEY_PRIZE_ENABLE", packageItem.getPrizeEnable());
        values.put("KEY_TOKEN", packageItem.getToken());
        values.put("KEY_BID", packageItem.getBid());
        values.put("KEY_DATE", packageItem.getDate());
        values.put("KEY_CREATED_AD", packageItem.getCreatedAt());

        return values;
    }


    /**
     * Reads the current row, moving to the first only when the cursor has not been positioned, so
     * fromCursorList can advance the cursor and call this once per row. id, prizeEnable,
     * multimediaId and bid have no setters and are assigned directly, which works only because
     * this class shares the item's package.
     */
    protected PackageTableItem fromCursor(Cursor cursor, boolean close) {
        if ((cursor == null) || (cursor.getCount() == 0)) return null;

        if (cursor.getPosition() == -1) cursor.moveToFirst();

        PackageTableItem row = new PackageTableItem();

        row.id = cursor.getInt(cursor.getColumnIndex("KEY_ID"));
        row.setAdId(cursor.getInt(cursor.getColumnIndex("KEY_AD_ID")));
        row.prizeEnable = cursor.getInt(cursor.getColumnIndex("KEY_PRIZE_ENABLE"));
        row.multimediaId = cursor.getInt(cursor.getColumnIndex("KEY_MULTIMEDIA_ID"));
        row.setPackageName(cursor.getString(cursor.getColumnIndex("KEY_PACKAGE_NAME")));
        row.setToken(cursor.getString(cursor.getColumnIndex("KEY_TOKEN")));
        row.setAdUnitId(cursor.getString(cursor.getColumnIndex("KEY_AD_UNIT_ID")));
        row.setInstalled(cursor.getInt(cursor.getColumnIndex("KEY_IS_INSTALLED")));
        row.setSent(cursor.getInt(cursor.getColumnIndex("KEY_IS_INSTALL_SENT")));
        row.setRemoved(cursor.getInt(cursor.getColumnIndex("KEY_IS_REMOVED")));
        row.setRemoveSent(cursor.getInt(cursor.getColumnIndex("KEY_IS_REMOVE_SENT")));
        row.bid = cursor.getInt(cursor.getColumnIndex("KEY_BID"));
        row.setDate(cursor.getInt(cursor.getColumnIndex("KEY_DATE")));
        row.setCreatedAt(cursor.getString(cursor.getColumnIndex("KEY_CREATED_AD")));

        // fromCursorList passes false, so close() is not called while it is still reading rows.
        if (close) super.close();

        return row;
    }

    public PackageTableItem findByPackageName(String packageName) {
        // Single quotes are doubled to stay inside the SQL literal, so o'x is matched as 'o''x'. A
        // null name becomes the text null through String.valueOf. When several rows match, only
        // the first is returned.
        String sql = "SELECT * FROM TABLE_PACKAGE_INSTALLED WHERE KEY_PACKAGE_NAME  =  '" + String.valueOf(packageName).replace("'", "''") + "' ";

        return fromCursor(super.rawQuery(sql, null, dbTable), true);
    }

    protected Vector<PackageTableItem> fromCursorList(Cursor cursor) {
        Vector<PackageTableItem> result = new Vector<>();

        // A null or empty cursor leaves the result empty. Otherwise each row is mapped with close
        // false, and the loop ends when moveToNext reports no further row.
        if ((cursor != null) && (cursor.getCount() != 0)) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0)
                for (; ; ) {
                    result.add(fromCursor(cursor, false));

                    if (!cursor.moveToNext()) break;
                }
        }
        return result;
    }

    public void markInstalled(int itemID) {
        ContentValues values = new ContentValues();
        values.put("KEY_IS_INSTALLED", 1);

        super.updateRows("TABLE_PACKAGE_INSTALLED", values, " KEY_ID  =  " + itemID, null, dbTable);
    }

    // Drops reported removals and rows past the tracking time; stamps rows that have no creation time yet.
    public void purge(ConfigPrefs configs, ErrorReporter errorReporter, int day) {
        // Loads every row first, then deletes or updates rows by KEY_ID while walking that
        // snapshot.
        Vector<PackageTableItem> items = getPackages();

        for (PackageTableItem item : items) {

            String where = "KEY_ID =  " + item.getId();

            // Rows whose removal has already been reported are deleted first, without looking at
            // their time.
            if ((item.isRemovedFlag() == 1) && (item.isRemoveSentFlag() == 1)) {
                super.deleteRows("TABLE_PACKAGE_INSTALLED", where, null, dbTable);

            } else {

                // The same pattern formats the current time and parses the stored text, so both
                // times pass through one format before they are compared.
                SimpleDateFormat dateFormat = new SimpleDateFormat(BaseItem.CREATED_AT_PATTERN);

                String currentTime = dateFormat.format(new Date());

                Logger.debug(
                        "item id->" + item.getId() + " || created_at->" + item.getCreatedAt());
                // A null or empty created time is not aged here; the else branch stamps it with
                // the current time, so the row's tracking time starts from this purge.
                if (!"".equals(item.getCreatedAt()) && (item.getCreatedAt() != null)) {
                    String start = item.getCreatedAt();

                    try {
                        Date startDate = dateFormat.parse(start);
                        Date endDate = dateFormat.parse(currentTime);
                        long[] diff = SdkUtils.dateDiffFields(startDate, endDate);

                        // Deletes once the second field returned by dateDiffFields reaches
                        // getTrackTime. For example, with a track time of 3, a field of 3 deletes
                        // the row and a field of 2 keeps it.
                        if (diff[1] >= configs.getTrackTime())
                            super.deleteRows("TABLE_PACKAGE_INSTALLED", where, null, dbTable);
                    } catch (NullPointerException | ParseException e) {
                        // A ParseException or NullPointerException is reported and then handled by
                        // the deleteStale sweep with the day passed in. That sweep is not limited
                        // to this row.
                        errorReporter.report(e, "PackageModel", "databaseCleanUps2");
                        deleteStale(day);
                    }

                } else {

                    ContentValues values = new ContentValues();
                    values.put("KEY_CREATED_AD", currentTime);
                    super.updateRows("TABLE_PACKAGE_INSTALLED", values, where, null, dbTable);
                }
            }
        }
    }


    /**
     * Copies the ad-related columns from item onto the row whose id is stored's.
     * Package name, flags and dates keep their stored values.
     */
    public void updateItem(PackageTableItem item, PackageTableItem stored) {
        ContentValues values = new ContentValues();
        values.put("KEY_TOKEN", item.getToken());
        values.put("KEY_AD_ID", item.getAdId());
        values.put("KEY_AD_UNIT_ID", item.getAdUnitId());
        values.put("KEY_MULTIMEDIA_ID", item.getMultimediaId());
        values.put("KEY_BID", item.getBid());
        super.updateRows("TABLE_PACKAGE_INSTALLED", values, " KEY_ID  =  " + stored.getId(), null, dbTable);
    }

    public boolean insert(PackageTableItem item) {
        ContentValues values = toValues(item);
        try {
            long id = super.insertRow("TABLE_PACKAGE_INSTALLED", values, dbTable);
            // Any id not above zero counts as a failure. A SQLiteConstraintException is logged at
            // INFO level and also yields false.
            if (id > 0)
                return true;
            return false;
        } catch (SQLiteConstraintException e) {
            Logger.debugAt("PackagesModel: " + e.toString(), Log.INFO);
        }
        return false;
    }
}
