/*
 * Reads and writes error log rows in TABLE_ERROR_LOGS through the DbGateway helpers. toValues
 * writes only the error text and date, while toItem maps a row back, including the KEY_ID that the
 * write side never sets. getAll runs one query, and toItems walks the resulting cursor, calling
 * toItem for each row with close set to false.
 */
package com.dallero.sdk.db.errorlog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.dallero.sdk.ha.hA.BaseItem;
import com.dallero.sdk.data.local.db.DbGateway;
import com.dallero.sdk.data.local.db.DbTask;
import com.dallero.sdk.data.local.db.ModelType;

import java.util.Vector;

@SuppressWarnings({"WeakerAccess", "unused"})
public class ErrorLogModel extends DbGateway {

    private ModelType model = ModelType.ERROR_MODEL;

    public ErrorLogModel(SQLiteOpenHelper baseHelper, Context context, Vector<DbTask> dbRequests) {
        super(baseHelper, context, dbRequests);
    }

    // Never returns null: a null or empty cursor gives an empty vector.
    public Vector<ErrorLogItem> getAll() {
        return toItems(super.rawQuery("SELECT * FROM TABLE_ERROR_LOGS",null, model));
    }

    @Override
    protected ContentValues toValues(BaseItem baseItem) {
        // The cast throws ClassCastException for any BaseItem that is not an ErrorLogItem.
        ErrorLogItem errorLogItem = (ErrorLogItem) baseItem;
        ContentValues contentValues = new ContentValues();
        contentValues.put("KEY_ERROR", errorLogItem.getError());
        contentValues.put("KEY_DATE", errorLogItem.getDate());
        return contentValues;
    }

    protected ErrorLogItem toItem(final Cursor cursor, final boolean close) {
        if (cursor != null && cursor.getCount() != 0) {
            if (cursor.getPosition() == -1) {
                cursor.moveToFirst();
            }
            final ErrorLogItem errorLogItem = new ErrorLogItem();
            errorLogItem.setId(cursor.getInt(cursor.getColumnIndex("KEY_ID")));
            errorLogItem.setError(cursor.getString(
                    cursor.getColumnIndex("KEY_ERROR")));
            errorLogItem.setDate(cursor.getString(
                    cursor.getColumnIndex("KEY_DATE")));
            // When close is true, the model's close() runs after the row is read. Callers that
            // read several rows from one cursor pass false.
            if (close) {
                super.close();
            }
            return errorLogItem;
        } else {
            return null;
        }

    }

    protected Vector<ErrorLogItem> toItems(final Cursor cursor) {
        final Vector<ErrorLogItem> errorLogItems = new Vector<ErrorLogItem>();
        if (cursor != null && cursor.getCount() != 0) {
            // moveToFirst puts the cursor on row 0, so toItem's position check does not move it
            // again. With 3 rows, the loop reads rows 0, 1 and 2 and stops when moveToNext returns
            // false.
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                do {
                    // Passing false keeps close() from running while rows remain to be read.
                    errorLogItems.add(toItem(cursor, false));
                } while (cursor.moveToNext());
            }
        }
        return errorLogItems;
    }
}
