package com.dallero.sdk.ha.ha.ha;

/**
 * The kind of database operation a pending task performs.
 */
public enum DbAction {
    SELECT, INSERT, UPDATE, DELETE
}
