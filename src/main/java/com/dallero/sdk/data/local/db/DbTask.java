package com.dallero.sdk.data.local.db;

/**
 * A database operation currently in progress; the database is only closed while none are pending.
 */
public class DbTask {
    private DbAction action;

    public DbTask() {
    }

    public DbTask(DbAction action, DbCallback callback) {
        this.action = action;
        this.callback = callback;
    }

    private DbCallback callback;
}
