package com.dallero.sdk.data.local.db;

/**
 * The table model a database operation belongs to.
 */
public enum ModelType {
    AD_MODEL, UNIT_MODEL, ERROR_MODEL, STAT_MODEL, PACKAGE_MODEL
}
