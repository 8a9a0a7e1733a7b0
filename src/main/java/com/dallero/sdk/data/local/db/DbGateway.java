/*
 * Runs inserts, updates, deletes, queries and raw SQL for the table stores. Each call opens the
 * database and then tries to close it again, but the close only happens when no operation is
 * pending. Each call puts a DbTask on the pending list that all stores share, so close() from one
 * store cannot shut a connection another is still using. Write calls remove their task and call
 * close() in finally, and on an exception they log it and return -1. rawQuery keeps the database
 * open on success because the returned cursor still reads from it.
 */
package com.dallero.sdk.data.local.db;

import com.dallero.sdk.ha.ha.ha.DbAction;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dallero.sdk.ha.hA.BaseItem;
import com.dallero.sdk.util.Logger;
import com.dallero.sdk.Ha.SdkUtils;

import java.util.Vector;

abstract public class DbGateway {
    private String tag = "DbContentProvider";

    private Context context;
    private SQLiteDatabase database;
    private SQLiteOpenHelper helper;
    /**
     * The list that AdDatabase passes to every store, so it tracks operations across all of them.
     */
    private Vector<DbTask> pending;

    public DbGateway(SQLiteOpenHelper helper, Context context, Vector<DbTask> pending) {
        this.helper = helper;
        this.context = context;
        this.pending = pending;
    }

    private void openReadable() {
        database = helper.getReadableDatabase();
    }

    private void openWritable() {
        database = helper.getWritableDatabase();
    }

    /**
     * Returns the number of rows changed, or -1 after an exception. The return value is computed
     * before finally runs, so the close never cuts the update short.
     */
    public int updateRows(String tableName, ContentValues values, String where, String[] whereArg, ModelType model) {
        DbTask task = new DbTask(DbAction.UPDATE, model);
        try {
            // Registered before the open so a concurrent close() sees this work and leaves the
            // database open.
            pending.add(task);
            openWritable();
            return database.update(tableName, values, where, whereArg);
        } catch (Exception e) {
            if (context != null)
                SdkUtils.logError(context, e, tag, "update");
            Logger.debug(e.getMessage());
        } finally {
            pending.remove(task);
            close();
        }
        return -1;
    }

    /**
     * Follows the same flow as updateRows and returns the number of rows deleted, or -1.
     */
    public int deleteRows(String tableName, String where, String[] whereArg, ModelType model) {
        DbTask task = new DbTask(DbAction.DELETE, model);
        try {
            pending.add(task);
            openWritable();
            return database.delete(tableName, where, whereArg);
        } catch (Exception e) {
            if (context != null)
                SdkUtils.logError(context, e, tag, "delete");
            Logger.debug(e.getMessage());
        } finally {
            pending.remove(task);
            close();

        }
        return -1;
    }

    /**
     * Returns the new row id. SQLiteDatabase.insert itself returns -1 when the insert fails, so -1
     * covers both that case and a thrown exception.
     */
    public long insertRow(String tableName, ContentValues values, ModelType model) {
        DbTask task = new DbTask(DbAction.INSERT, model);

        try {
            pending.add(task);
            openWritable();
            return database.insert(tableName, null, values);
        } catch (Exception e) {
            if (context != null)
                SdkUtils.logError(context, e, tag, "insert");
            Logger.debug(e.getMessage());
        } finally {
            pending.remove(task);
            close();
        }
        return -1;
    }

    protected abstract ContentValues toValues(BaseItem item);


    /**
     * On success the task is removed but the database stays open, since the caller reads the
     * cursor from it. If the query throws, the database is closed and null is returned.
     */
    public Cursor rawQuery(String sql, String[] condition, ModelType model) {
        DbTask task = new DbTask(DbAction.SELECT, model);
        Cursor cursor = null;
        try {
            pending.add(task);
            openReadable();
            cursor = database.rawQuery(sql, condition);
            pending.remove(task);
        } catch (Exception e) {
            if (context != null)
                SdkUtils.logError(context, e, tag, "rawQuery");
            Logger.debug(e.getMessage());
            pending.remove(task);
            close();
        }

        return cursor;
    }


    // Closes the database only when no other operation is pending on it.
    protected void close() {
        try {
            // Any non-empty pending list keeps the connection open; the last operation to finish
            // does the close.
            // The check and the close hold the list's lock, which pending.add takes too.
            synchronized (pending) {
                if (pending.size() == 0 && database != null && database.isOpen()) {
                    database.close();
                }
            }
        } catch (Exception e) {
            SdkUtils.logError(context, e, tag, "closeDB");
        }
    }

    /**
     * Runs a statement with no result. The caller supplies the DbTask, and it is removed in
     * finally whether or not the statement succeeds.
     */
    public void execSQL(String query, DbTask task) {

        try {
            pending.add(task);
            openWritable();
            database.execSQL(query);
        } catch (Exception e) {
            if (context != null)
                SdkUtils.logError(context, e, tag, "execSQL");
            Logger.debug(e.getMessage());
        } finally {
            pending.remove(task);
            close();
        }
    }

    /**
     * args are bound to the ? placeholders in query.
     */
    public void execSQL(String query, Object[] args, DbTask task) {

        try {
            pending.add(task);
            openWritable();
            database.execSQL(query, args);
        } catch (Exception e) {
            if (context != null)
                SdkUtils.logError(context, e, tag, "execSQL");
            Logger.debug(e.getMessage());
        } finally {
            pending.remove(task);
            close();
        }
    }


}
