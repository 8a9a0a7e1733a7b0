package com.dallero.sdk.ha.hA;

/**
 * Common base of the items the SDK parses and stores.
 */
public class BaseItem {
}
