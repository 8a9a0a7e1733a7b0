package com.dallero.sdk.data.local.db;

import com.dallero.sdk.ha.ha.ha.DbAction;

/**
 * A database operation currently in progress; the database is only closed while none are pending.
 */
public class DbTask {
    private DbAction action;

    public DbTask() {
    }

    public DbTask(DbAction action, ModelType model) {
        this.action = action;
        this.model = model;
    }

    private ModelType model;
}
