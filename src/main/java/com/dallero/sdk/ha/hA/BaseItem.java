package com.dallero.sdk.ha.hA;

/**
 * Common base of the items the SDK parses and stores.
 */
public class BaseItem {
    /**
     * The pattern of the creation times the items store and read back (24-hour clock).
     */
    public static final String CREATED_AT_PATTERN = "dd/M/yyyy HH:mm:ss";
}
